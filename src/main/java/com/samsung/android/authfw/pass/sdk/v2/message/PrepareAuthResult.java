/*
 * Carries a challenge and a pre-token, plus an optional expiry in seconds and a sent time, as an
 * immutable message built through newBuilder and its setters or parsed by fromJson. validate()
 * checks only challenge and preToken. The two numbers are kept as strings and are turned back into
 * numbers only when their getters are called.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class PrepareAuthResult
        implements Message
{
    private final byte[] challenge;
    private final String preToken;

    /**
     * Stored as decimal strings, so the JSON carries them quoted, e.g. setExpiredSec(300) gives
     * "expiredSec":"300".
     */
    private final String expiredSec;
    private final String sentTime;

    private PrepareAuthResult(PrepareAuthResult.Builder builder)
    {
        this.challenge = builder.challenge;
        this.preToken = builder.preToken;
        this.expiredSec = builder.expiredSec;
        this.sentTime = builder.sentTime;
    }

    /**
     * Gson writes the fields directly, so validate() after parsing is the only check. expiredSec
     * and sentTime strings in the JSON are taken as they are and parsed only by their getters.
     */
    public static PrepareAuthResult fromJson(String json)
    {
        PrepareAuthResult prepareAuthResult = null;
        try
        {
            PrepareAuthResult parsedResult = GsonHelper.fromJson(json, PrepareAuthResult.class);
            prepareAuthResult = parsedResult;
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
        prepareAuthResult.validate();
        return prepareAuthResult;
    }

    public static PrepareAuthResult.Builder newBuilder(byte[] challenge, String preToken)
    {
        return new PrepareAuthResult.Builder(challenge, preToken);
    }

    public byte[] getChallenge()
    {
        return this.challenge;
    }

    /**
     * Throws NumberFormatException if expiredSec was never set (null) or holds a non-integer
     * string; "300" gives 300.
     */
    public int getExpiredSec()
    {
        return Integer.parseInt(this.expiredSec);
    }

    public String getPreToken()
    {
        return this.preToken;
    }

    /**
     * Same rule as getExpiredSec: "12345" gives 12345L, while null or non-numeric text throws
     * NumberFormatException.
     */
    public long getSentTime()
    {
        return Long.parseLong(this.sentTime);
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        return toJson();
    }

    @Override
    public void validate()
    {
        // A zero-length challenge passes; only null fails.
        Preconditions.checkArgument(this.challenge != null, "challenge is null");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.preToken), "preToken is invalid");
    }

    public static final class Builder
            implements Message.Builder<PrepareAuthResult>
    {
        private final byte[] challenge;
        private final String preToken;

        private String expiredSec;
        private String sentTime;

        private Builder(byte[] challenge, String preToken)
        {
            this.challenge = challenge;
            this.preToken = preToken;
        }

        @Override
        public PrepareAuthResult build()
        {
            PrepareAuthResult prepareAuthResult = new PrepareAuthResult(this);
            prepareAuthResult.validate();
            return prepareAuthResult;
        }

        /**
         * Optional. If it is not called, the field stays null and default Gson leaves it out of
         * toJson output.
         */
        public PrepareAuthResult.Builder setExpiredSec(int expiredSec)
        {
            this.expiredSec = String.valueOf(expiredSec);
            return this;
        }

        public PrepareAuthResult.Builder setSentTime(long sentTime)
        {
            // String.valueOf keeps the sign, so -1 is stored as "-1" and getSentTime reads it back
            // as -1.
            this.sentTime = String.valueOf(sentTime);
            return this;
        }
    }
}
