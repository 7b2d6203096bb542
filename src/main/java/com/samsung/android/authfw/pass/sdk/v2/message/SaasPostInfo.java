/*
 * Bundles channel info, authentication info, a prepare token, wrapped bytes and optional
 * additional data as an immutable message. It is made with newBuilder, an optional
 * setAdditionalData and build(), or parsed with fromJson, and both paths run validate(). The
 * nested objects are written and read by the same GsonHelper instance as part of this object's
 * JSON.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.google.common.base.Preconditions;

public class SaasPostInfo
        implements Message
{
    /**
     * May be null: validate() does not check it, and the nested ChannelInfo's own validate() is
     * not run when this object is built or parsed.
     */
    private final ChannelInfo channelInfo;
    private final AuthenticationInfo authenticationInfo;
    private final String prepareToken;
    /**
     * Not checked, so it may be null or empty; it is held by reference, not copied.
     */
    private final byte[] wrappedData;
    private final AdditionalData additionalData;

    private SaasPostInfo(SaasPostInfo.Builder builder)
    {
        this.channelInfo = builder.channelInfo;
        this.authenticationInfo = builder.authenticationInfo;
        this.prepareToken = builder.prepareToken;
        this.wrappedData = builder.wrappedData;
        this.additionalData = builder.additionalData;
    }

    /**
     * Gson also creates the nested ChannelInfo and AuthenticationInfo objects and bypasses their
     * builders. On parsed input, the only rules enforced are that authenticationInfo is non-null
     * and prepareToken is non-empty.
     */
    public static SaasPostInfo fromJson(String json)
    {
        SaasPostInfo saasPostInfo = null;
        try
        {
            SaasPostInfo parsedInfo = GsonHelper.fromJson(json, SaasPostInfo.class);
            saasPostInfo = parsedInfo;
        }
        catch (JsonSyntaxException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (NullPointerException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (JsonIOException e)
        {
            throw new IllegalArgumentException(e);
        }
        saasPostInfo.validate();
        return saasPostInfo;
    }

    public static SaasPostInfo.Builder newBuilder(ChannelInfo channelInfo, AuthenticationInfo authenticationInfo, String prepareToken, byte[] wrappedData)
    {
        return new SaasPostInfo.Builder(channelInfo, authenticationInfo, prepareToken, wrappedData);
    }

    public AdditionalData getAdditionalData()
    {
        return this.additionalData;
    }

    public AuthenticationInfo getAuthenticationInfo()
    {
        return this.authenticationInfo;
    }

    public ChannelInfo getChannelInfo()
    {
        return this.channelInfo;
    }

    public String getPrepareToken()
    {
        return this.prepareToken;
    }

    public byte[] getWrappedData()
    {
        return this.wrappedData;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate()
    {
        // Only presence is checked; the contents of the nested object are not validated here.
        Preconditions.checkArgument(this.authenticationInfo != null, "AuthenticationInfo is null");
        // The token appears in the message, e.g. "PrepareToken is invalid []" for an empty string.
        Preconditions.checkArgument(!TextUtils.isEmpty(this.prepareToken), "PrepareToken is invalid [" + this.prepareToken + "]");
    }

    public static final class Builder
            implements Message.Builder<SaasPostInfo>
    {
        private final ChannelInfo channelInfo;
        private final AuthenticationInfo authenticationInfo;
        private final String prepareToken;
        private final byte[] wrappedData;
        private AdditionalData additionalData;

        /**
         * additionalData starts null and stays so unless setAdditionalData is called before
         * build(); a null field is omitted from toJson output.
         */
        private Builder(ChannelInfo channelInfo, AuthenticationInfo authenticationInfo, String prepareToken, byte[] wrappedData)
        {
            this.additionalData = null;
            this.channelInfo = channelInfo;
            this.authenticationInfo = authenticationInfo;
            this.prepareToken = prepareToken;
            this.wrappedData = wrappedData;
        }

        @Override
        public SaasPostInfo build()
        {
            // Because validation runs here, build() throws IllegalArgumentException rather than
            // return an object without authenticationInfo or a prepare token.
            SaasPostInfo saasPostInfo = new SaasPostInfo(this);
            saasPostInfo.validate();
            return saasPostInfo;
        }

        /**
         * Can be called any number of times before build(); the last value wins, and passing null
         * clears it.
         */
        public SaasPostInfo.Builder setAdditionalData(AdditionalData additionalData)
        {
            this.additionalData = additionalData;
            return this;
        }
    }
}
