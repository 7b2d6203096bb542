/*
 * Wraps an AuthenticateArgs together with a channel id and a channel secret. Instances come from
 * newBuilder or from fromJson, and both call validate. In fromJson, Gson fills the nested
 * AuthenticateArgs as part of the same JSON object, and that nested object never passes through
 * its own validate. Because validate here checks only the two channel strings, the nested
 * arguments are checked only if they were made through their own builder or fromJson beforehand.
 */
package com.samsung.android.authfw.pass.common.args;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class ChannelAuthenticateArgs implements Arguments {

    private final String channelId;
    private final String channelSecret;
    private final AuthenticateArgs authenticateArgs;

    /**
     * Parse failures are rethrown as IllegalArgumentException. validate runs after the try block,
     * so its exceptions are not wrapped.
     */
    public static ChannelAuthenticateArgs fromJson(String jsonStr) {
        ChannelAuthenticateArgs channelAuthenticateArgs = null;

        try {
            channelAuthenticateArgs = JsonHelper.fromJson(jsonStr, ChannelAuthenticateArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        channelAuthenticateArgs.validate();

        return channelAuthenticateArgs;
    }

    public static ChannelAuthenticateArgs.Builder newBuilder(
            String channelId, String channelSecret,
            AuthenticateArgs authenticateArgs) {
        return new ChannelAuthenticateArgs.Builder(channelId, channelSecret, authenticateArgs);
    }

    private ChannelAuthenticateArgs(ChannelAuthenticateArgs.Builder builder) {
        this.channelId = builder.channelId;
        this.channelSecret = builder.channelSecret;

        this.authenticateArgs = builder.authenticateArgs;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelSecret() {
        return channelSecret;
    }

    public AuthenticateArgs getAuthenticateArgs() {
        return authenticateArgs;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "ChannelAuthenticateArgs{"
                + "channelId = " + channelId
                + ", channelSecret = " + channelSecret
                + ", AuthenticateArgs = " + authenticateArgs + "}";
    }

    /**
     * Both channel strings must be non-null and non-empty. authenticateArgs is not examined, so a
     * null nested value passes.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument(
                (!TextUtils.isEmpty(channelId)),
                "channelId is invalid : " + channelId
        );

        Preconditions.checkArgument(
                (!TextUtils.isEmpty(channelSecret)),
                "channelSecret is invalid : " + channelSecret
        );
    }

    /**
     * All three values are fixed when newBuilder is called, so there are no setters, and build
     * only adds the validate call.
     */
    public static final class Builder implements Arguments.Builder {

        private final String channelId;
        private final String channelSecret;
        private final AuthenticateArgs authenticateArgs;

        private Builder(
                String channelId, String channelSecret,
                AuthenticateArgs authenticateArgs) {
            this.channelId = channelId;
            this.channelSecret = channelSecret;

            this.authenticateArgs = authenticateArgs;
        }

        @Override
        public ChannelAuthenticateArgs build() {
            ChannelAuthenticateArgs newInstance = new ChannelAuthenticateArgs(this);
            newInstance.validate();

            return newInstance;
        }
    }
}
