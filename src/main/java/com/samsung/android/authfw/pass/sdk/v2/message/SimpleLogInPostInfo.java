/*
 * Holds the data for the step after a simple log-in: authentication info, a prepare token, wrapped
 * bytes and optional additional data. The three required values go into newBuilder; additionalData
 * is set, if at all, through the chained setter before build. build and fromJson both run
 * validate, which checks only the authentication info and the prepare token.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.google.common.base.Preconditions;

public class SimpleLogInPostInfo implements Message {
    private final AuthenticationInfo authenticationInfo;

    private final String prepareToken;

    /**
     * Neither validated nor copied; it may be null, and getWrappedData returns the same array the
     * builder received.
     */
    private final byte[] wrappedData;

    private final AdditionalData additionalData;

    public static final class Builder implements Message.Builder {
        private final AuthenticationInfo authenticationInfo;
        private final String prepareToken;
        private final byte[] wrappedData;
        /**
         * Defaults to null, so an instance built without calling setAdditionalData has no
         * additional data.
         */
        private AdditionalData additionalData = null;

        private Builder(AuthenticationInfo authenticationInfo, String prepareToken, byte[] wrappedData) {
            this.authenticationInfo = authenticationInfo;
            this.prepareToken = prepareToken;
            this.wrappedData = wrappedData;
        }

        @Override
        public SimpleLogInPostInfo build() {
            // Checks run on the finished instance, so a missing authenticationInfo or an empty
            // prepareToken makes build throw.
            final SimpleLogInPostInfo SimpleLogInPostInfo = new SimpleLogInPostInfo(this);
            SimpleLogInPostInfo.validate();
            return SimpleLogInPostInfo;
        }

        /**
         * Returns this builder so the call can be chained, e.g. newBuilder(info, token,
         * bytes).setAdditionalData(data).build().
         */
        public Builder setAdditionalData(AdditionalData additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }

    public static SimpleLogInPostInfo fromJson(String dataPack) {
        SimpleLogInPostInfo ret;
        try {
            ret = GsonHelper.fromJson(dataPack, SimpleLogInPostInfo.class);
        } catch (JsonSyntaxException
                | NullPointerException
                | ClassCastException
                | JsonIOException e) {
            // Gson failures are turned into IllegalArgumentException, matching validate's
            // failures.
            throw new IllegalArgumentException(e);
        }
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(AuthenticationInfo authenticationInfo, String prepareToken, byte[] wrappedData) {
        return new Builder(authenticationInfo, prepareToken, wrappedData);
    }

    private SimpleLogInPostInfo(Builder builder) {
        this.authenticationInfo = builder.authenticationInfo;
        this.prepareToken = builder.prepareToken;
        this.wrappedData = builder.wrappedData;
        this.additionalData = builder.additionalData;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    public String getPrepareToken() {
        return prepareToken;
    }

    public byte[] getWrappedData() {
        return wrappedData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(authenticationInfo != null, "AuthenticationInfo is null");
        // The message embeds the rejected value, e.g. "PrepareToken is invalid [null]" for a
        // missing token or "PrepareToken is invalid []" for an empty one.
        Preconditions.checkArgument(!TextUtils.isEmpty(prepareToken), "PrepareToken is invalid [" + prepareToken + "]");
    }
}
