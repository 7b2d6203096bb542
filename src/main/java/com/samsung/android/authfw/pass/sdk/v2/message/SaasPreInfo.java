/*
 * Bundles channel info, authentication info and optional additional data into an immutable
 * message, built with newBuilder, an optional setAdditionalData and build(), or parsed by
 * fromJson. Its validate() checks only that authenticationInfo is non-null, so channelInfo and
 * additionalData may be absent on both paths. There is no toString override, so printing it does
 * not give JSON.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.google.common.base.Preconditions;

public class SaasPreInfo
        implements Message
{
    private final ChannelInfo channelInfo;
    private final AuthenticationInfo authenticationInfo;
    private final AdditionalData additionalData;

    private SaasPreInfo(SaasPreInfo.Builder builder)
    {
        this.channelInfo = builder.channelInfo;
        this.authenticationInfo = builder.authenticationInfo;
        this.additionalData = builder.additionalData;
    }

    /**
     * A JSON object without authenticationInfo parses without error but then fails validate() with
     * IllegalArgumentException. The four caught parse errors are rethrown as the same type, with
     * the original kept as the cause.
     */
    public static SaasPreInfo fromJson(String json)
    {
        SaasPreInfo saasPreInfo = null;
        try
        {
            SaasPreInfo parsedInfo = GsonHelper.fromJson(json, SaasPreInfo.class);
            saasPreInfo = parsedInfo;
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
        saasPreInfo.validate();
        return saasPreInfo;
    }

    /**
     * Neither argument is checked until build(), and even then a null channelInfo is accepted.
     */
    public static SaasPreInfo.Builder newBuilder(ChannelInfo channelInfo, AuthenticationInfo authenticationInfo)
    {
        return new SaasPreInfo.Builder(channelInfo, authenticationInfo);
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

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate()
    {
        // The nested objects are not validated here, so their own checks do not run on this path.
        Preconditions.checkArgument(this.authenticationInfo != null, "authenticationInfo is null");
    }

    public static final class Builder
            implements Message.Builder<SaasPreInfo>
    {
        private final ChannelInfo channelInfo;
        private final AuthenticationInfo authenticationInfo;
        private AdditionalData additionalData;

        private Builder(ChannelInfo channelInfo, AuthenticationInfo authenticationInfo)
        {
            // The optional field starts null, so build() works without setAdditionalData, and
            // default Gson leaves the null value out of the JSON.
            this.additionalData = null;
            this.channelInfo = channelInfo;
            this.authenticationInfo = authenticationInfo;
        }

        @Override
        public SaasPreInfo build()
        {
            SaasPreInfo saasPreInfo = new SaasPreInfo(this);
            saasPreInfo.validate();
            return saasPreInfo;
        }

        /**
         * Returns this for chaining; a later call replaces an earlier value.
         */
        public SaasPreInfo.Builder setAdditionalData(AdditionalData additionalData)
        {
            this.additionalData = additionalData;
            return this;
        }
    }
}
