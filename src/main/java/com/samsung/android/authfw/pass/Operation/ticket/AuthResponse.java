/*
 * Response message holding a result code and message, a pass ticket, an offline mode policy and a
 * signature result, parsed from JSON or built through its builder. fromJson and build both finish
 * with validate, which requires every field and also validates the nested policy.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class AuthResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String passTicket;
    private final OfflineModePolicy offlineModePolicy;
    private final String signatureResult;

    private AuthResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.passTicket = builder.passTicket;
        this.offlineModePolicy = builder.offlineModePolicy;
        this.signatureResult = builder.signatureResult;
    }

    /**
     * Gson returns null for null or empty input instead of throwing; the explicit check below
     * turns that into IllegalArgumentException. Parse errors are wrapped the same way.
     */
    public static AuthResponse fromJson(String json) {
        AuthResponse response;
        try {
            response = GsonHelper.getGson().fromJson(json, AuthResponse.class);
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
     * There are no setters, so all five values must be given here, and build either yields a
     * complete response or throws.
     */
    public static Builder newBuilder(String resultCode, String resultMessage, String passTicket,
                                     OfflineModePolicy offlineModePolicy, String signatureResult)
    {
        return new Builder(resultCode, resultMessage, passTicket, offlineModePolicy, signatureResult);
    }

    public OfflineModePolicy getOfflineModePolicy() {
        return offlineModePolicy;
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
     * Null checks run in field order and stop at the first failure. A present offlineModePolicy is
     * validated in turn, so its own rules can throw from here.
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

        if (offlineModePolicy == null) {
            throw new IllegalArgumentException("offlineModePolicy is null");
        } else {
            offlineModePolicy.validate();
        }

        if (signatureResult == null) {
            throw new IllegalArgumentException("signatureResult is null");
        }
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String passTicket;
        private final OfflineModePolicy offlineModePolicy;
        private final String signatureResult;

        private Builder(String resultCode, String resultMessage, String passTicket,
                        OfflineModePolicy offlineModePolicy, String signatureResult)
        {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.passTicket = passTicket;
            this.offlineModePolicy = offlineModePolicy;
            this.signatureResult = signatureResult;
        }

        /**
         * Declared to return Message, so callers must cast to reach the getters.
         */
        @Override
        public Message build() {
            AuthResponse authResponse = new AuthResponse(this);
            authResponse.validate();
            return authResponse;
        }
    }
}
