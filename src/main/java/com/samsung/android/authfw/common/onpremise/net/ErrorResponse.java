/*
 * Parsed form of a reply that carries only a result code and a result message. fromJson rejects
 * unparseable or null input and then validates. Validation here only requires non-null values, so
 * empty strings are accepted, unlike the other response types.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Package-private and not final, unlike the other message classes in this package.
 */
class ErrorResponse implements Message
{
    private final String resultCode;
    private final String resultMessage;

    private ErrorResponse(Builder builder)
    {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
    }

    public static ErrorResponse fromJson(String json)
    {
        ErrorResponse obj = null;

        try
        {
            // Gson fills the fields without the constructor, so validate below supplies the
            // checks.
            obj = GsonHelper.getGson().fromJson(json, ErrorResponse.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            throw new IllegalArgumentException(e);
        }

        // Gson returns null for a null or empty input string; this turns that into an
        // IllegalArgumentException.
        if (obj == null)
        {
            throw new IllegalArgumentException("response is null");
        }

        obj.validate();

        return obj;
    }

    public static Builder newBuilder(
        String resultCode,
        String resultMessage)
    {
        return new Builder(resultCode, resultMessage);
    }

    public String getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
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
        // Only null is rejected, so {"resultCode":"","resultMessage":""} passes.
        Checks.checkArgument("resultCode is null", this.resultCode != null);
        Checks.checkArgument("resultMessage is null", this.resultMessage != null);
    }

    public static final class Builder implements Message.Builder
    {
        private String resultCode;
        private String resultMessage;

        /**
         * Public constructor, so code can create a builder directly as well as through newBuilder.
         */
        public Builder(String resultCode, String resultMessage)
        {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        @Override
        public Message build()
        {
            final ErrorResponse obj = new ErrorResponse(this);

            obj.validate();

            return obj;
        }
    }
}
