/*
 * Holds the four string fields of an unbind reply (result code, result message, pass ticket and
 * signature result) as an immutable message read from or written to JSON via GsonHelper. fromJson
 * and Builder.build both finish with validate, which demands that all four be non-null, and
 * failures surface as IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class UnbindResponse implements Message {

    private final String resultCode;
    private final String resultMessage;

    private final String passTicket;
    private final String signatureResult;

    private UnbindResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.passTicket = builder.passTicket;
        this.signatureResult = builder.signatureResult;
    }

    /**
     * A null result from GsonHelper, which this code treats as null or empty input, is turned into
     * IllegalArgumentException before validate runs.
     */
    public static UnbindResponse fromJson(String message) {
        UnbindResponse rtnMessage;
        try {
            rtnMessage = GsonHelper.fromJson(message, UnbindResponse.class);

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        if (rtnMessage == null) {
            throw new IllegalArgumentException("json is null or empty");
        }
        rtnMessage.validate();
        return rtnMessage;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String passTicket, String signatureResult) {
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
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * toString delegates to toJson, so printing the object yields its full JSON form.
     */
    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Every field is required; checks stop at the first null, in the order resultCode,
     * resultMessage, passTicket, signatureResult.
     */
    @Override
    public void validate() {
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        }

        if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        }

        if (this.passTicket == null) {
            throw new IllegalArgumentException("passTicket is null");
        }

        if (this.signatureResult == null) {
            throw new IllegalArgumentException("signatureResult is null");
        }
    }

    /**
     * Takes all four values at construction and has no setters; build returns the validated object
     * typed as Message, so callers cast to UnbindResponse to reach the getters.
     */
    public static final class Builder implements Message.Builder {

        private final String resultCode;
        private final String resultMessage;

        private final String passTicket;
        private final String signatureResult;

        private Builder(String resultCode, String resultMessage, String passTicket, String signatureResult) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.passTicket = passTicket;
            this.signatureResult = signatureResult;
        }

        @Override
        public Message build() {
            UnbindResponse message = new UnbindResponse(this);
            message.validate();

            return message;
        }
    }
}
