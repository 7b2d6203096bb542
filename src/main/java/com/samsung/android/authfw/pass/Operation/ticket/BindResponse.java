/*
 * Bind response message with a result code, a result message, a pass ticket and a signature
 * result, parsed from JSON or built through its builder. Either path ends in validate, which
 * requires all four fields to be non-null but accepts empty strings.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class BindResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String passTicket;
    private final String signatureResult;

    private BindResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.passTicket = builder.passTicket;
        this.signatureResult = builder.signatureResult;
    }

    /**
     * A null result from Gson, as for null or empty input, is rejected explicitly. Gson parse
     * exceptions are wrapped as IllegalArgumentException with the cause kept.
     */
    public static BindResponse fromJson(String json) {
        BindResponse response;
        try {
            response = GsonHelper.getGson().fromJson(json, BindResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException jsonSyntaxException) {
            throw new IllegalArgumentException(jsonSyntaxException);
        }

        if (response == null) {
            throw new IllegalArgumentException("json is null or empty");
        }

        response.validate();
        return response;
    }

    /**
     * No setters exist, so every field must be supplied here.
     */
    public static Builder newBuilder(String resultCode, String resultMessage,
                                     String passTicket, String signatureResult)
    {
        return new Builder(resultCode, resultMessage, passTicket, signatureResult);
    }

    public String getPassTicket() {
        return passTicket;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getSignatureResult() {
        return signatureResult;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Stops at the first null field in declaration order and names it in the exception message.
     */
    @Override
    public void validate() {
        if (resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        }

        if (resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        }

        if (passTicket == null) {
            throw new IllegalArgumentException("passTicket is null");
        }

        if (signatureResult == null) {
            throw new IllegalArgumentException("signatureResult is null");
        }
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String passTicket;
        private final String signatureResult;

        private Builder(String resultCode, String resultMessage, String passTicket,
                        String signatureResult)
        {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.passTicket = passTicket;
            this.signatureResult = signatureResult;
        }

        /**
         * Typed as Message, so callers cast to reach the getters; throws before returning if any
         * field is null.
         */
        @Override
        public Message build() {
            BindResponse bindResponse = new BindResponse(this);
            bindResponse.validate();
            return bindResponse;
        }
    }
}
