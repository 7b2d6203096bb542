/*
 * Holds a channel id and channel secret in an immutable message that is created through
 * newBuilder(...).build() or parsed by fromJson. Both paths run validate(), so a returned object
 * never has either value null or empty. Parsing and writing share the Gson instance in GsonHelper.
 * There is no toString override, so printing it does not produce JSON.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class ChannelInfo
        implements Message
{
    private final String channelId;
    private final String channelSecret;

    private ChannelInfo(ChannelInfo.Builder builder)
    {
        this.channelId = builder.channelId;
        this.channelSecret = builder.channelSecret;
    }

    /**
     * Parsing skips the private constructor, so the validate() call after the try block is what
     * rejects JSON lacking either field. Failures of the four caught kinds surface as
     * IllegalArgumentException wrapping the cause.
     */
    public static ChannelInfo fromJson(String json)
    {
        ChannelInfo channelInfo = null;
        try
        {
            ChannelInfo parsedInfo = GsonHelper.fromJson(json, ChannelInfo.class);
            channelInfo = parsedInfo;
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
        channelInfo.validate();
        return channelInfo;
    }

    /**
     * The Builder constructor is private, so this is the only way to get one; the values are not
     * checked until build().
     */
    public static ChannelInfo.Builder newBuilder(String channelId, String channelSecret)
    {
        return new ChannelInfo.Builder(channelId, channelSecret);
    }

    public String getChannelId()
    {
        return this.channelId;
    }

    public String getChannelSecret()
    {
        return this.channelSecret;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate()
    {
        // isEmpty fails on both null and "". The rejected value goes into the message in brackets,
        // e.g. "ChannelId is invalid [null]".
        Preconditions.checkArgument(!TextUtils.isEmpty(this.channelId), "ChannelId is invalid [" + this.channelId + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.channelSecret), "ChannelSecret is invalid [" + this.channelSecret + "]");
    }

    public static final class Builder
            implements Message.Builder<ChannelInfo>
    {
        private final String channelId;
        private final String channelSecret;

        private Builder(String channelId, String channelSecret)
        {
            this.channelId = channelId;
            this.channelSecret = channelSecret;
        }

        @Override
        public ChannelInfo build()
        {
            // Validating here means build() never returns a ChannelInfo with an empty field; the
            // IllegalArgumentException from checkArgument reaches the caller.
            ChannelInfo channelInfo = new ChannelInfo(this);
            channelInfo.validate();
            return channelInfo;
        }
    }
}
