/*
 * Immutable parsed form of a reply with a result code, result message, hasMore flag, app info list
 * and signature result. fromJson parses with Gson, rejects a null result, then validates.
 * newBuilder(...).build() applies the same validation to values supplied in code. Every accepted
 * instance has four non-empty strings and a non-null hasMore.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public final class AclResponse implements Message
{
    private final String resultCode;
    private final String resultMessage;
    /**
     * Boxed so that a missing "hasMore" key stays null and validate can reject it, rather than
     * defaulting silently to false.
     */
    private final Boolean hasMore;
    private final String appInfoList;
    private final String signatureResult;

    private AclResponse(final Builder builder)
    {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.hasMore = builder.hasMore;
        this.appInfoList = builder.appInfoList;
        this.signatureResult = builder.signatureResult;
    }

    public static AclResponse fromJson(String json)
    {
        AclResponse obj = null;

        try
        {
            // Gson bypasses the constructor when filling the fields, so this line alone checks
            // nothing.
            obj = GsonHelper.getGson().fromJson(json, AclResponse.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            throw new IllegalArgumentException(e);
        }

        // Gson returns null rather than throwing for a null or empty input string, so this check
        // turns that case into a clear error.
        if (obj == null)
        {
            throw new IllegalArgumentException("json is empty");
        }

        // Example: {"resultCode":"0","resultMessage":"ok","appInfoList":"x","signatureResult":"y"}
        // parses, but fails here with "hasMore is invalid".
        obj.validate();

        return obj;
    }

    public static Builder newBuilder(
        String resultCode,
        String resultMessage,
        boolean hasMore,
        String appInfoList,
        String signatureResult)
    {
        return new Builder(resultCode, resultMessage, hasMore, appInfoList, signatureResult);
    }

    public String getAppInfoList()
    {
        return this.appInfoList;
    }

    public boolean getHasMore()
    {
        // Unboxes the field; validate guarantees it is non-null for any instance returned by
        // fromJson or build.
        return this.hasMore.booleanValue();
    }

    public String getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
    }

    public String getSignatureResult()
    {
        return this.signatureResult;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return toJson();
    }

    @Override
    public void validate()
    {
        Checks.checkArgument("resultCode is invalid", !TextUtils.isEmpty(this.resultCode));
        Checks.checkArgument("resultMessage is invalid", !TextUtils.isEmpty(this.resultMessage));
        // hasMore only needs to be present; both true and false pass.
        Checks.checkArgument("hasMore is invalid", this.hasMore != null);
        Checks.checkArgument("appInfoList is invalid", !TextUtils.isEmpty(this.appInfoList));
        Checks.checkArgument("signatureResult is invalid", !TextUtils.isEmpty(this.signatureResult));
    }

    public static final class Builder implements Message.Builder
    {
        private final String appInfoList;
        private final Boolean hasMore;
        private final String resultCode;
        private final String resultMessage;
        private final String signatureResult;

        private Builder(String resultCode,
            String resultMessage,
            boolean hasMore,
            String appInfoList,
            String signatureResult)
        {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            // The primitive boolean is autoboxed, so objects built in code always pass the hasMore
            // check.
            this.hasMore = hasMore;
            this.appInfoList = appInfoList;
            this.signatureResult = signatureResult;
        }

        @Override
        public Message build()
        {
            AclResponse obj = new AclResponse(this);

            obj.validate();

            return obj;
        }
    }
}
