/*
 * Models the server's response to a simple log-in authentication request: a result code, a result
 * message and an authTokenEnc string. It is built through Builder or parsed in fromJson, and both
 * paths run validate, so all three strings are non-empty in any instance they return.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

@SuppressWarnings("unused")
public class SimpleLogInAuthenticateResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String authTokenEnc;

    private SimpleLogInAuthenticateResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authTokenEnc = builder.authTokenEnc;
    }

    /**
     * Unlike the request classes, parsing calls GsonHelper.getGson().fromJson directly. The four
     * parse exceptions become IllegalArgumentException, the same type validate throws.
     */
    public static SimpleLogInAuthenticateResponse fromJson(String json) {
        final SimpleLogInAuthenticateResponse result;
        try {
            result = GsonHelper.getGson().fromJson(json, SimpleLogInAuthenticateResponse.class);
        } catch (final JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        result.validate();
        return result;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String authTokenEnc) {
        return new Builder(resultCode, resultMessage, authTokenEnc);
    }

    public String getAuthTokenEnc() {
        return authTokenEnc;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "SimpleLogInAuthenticateResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", authTokenEnc = " + authTokenEnc +
                "}";
    }

    /**
     * All three fields must be non-null and non-empty, so a reply that carries a result code and
     * message but no authTokenEnc is rejected by fromJson.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument(resultCode != null && resultCode.length() > 0, "resultCode is invalid");
        Preconditions.checkArgument(resultMessage != null && resultMessage.length() > 0, "resultMessage is null");
        Preconditions.checkArgument(authTokenEnc != null && authTokenEnc.length() > 0, "authTokenEnc is null");
    }

    public static final class Builder implements Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String authTokenEnc;

        /**
         * Public, so callers may construct the builder directly instead of through newBuilder;
         * both routes take the same three strings.
         */
        public Builder(String resultCode, String resultMessage, String authTokenEnc) {
            this.resultCode         = resultCode;
            this.resultMessage      = resultMessage;
            this.authTokenEnc       = authTokenEnc;
        }

        /**
         * build validates first, so a response with any empty or null field throws
         * IllegalArgumentException instead of being returned.
         */
        @Override
        public Message build() {
            final SimpleLogInAuthenticateResponse response = new SimpleLogInAuthenticateResponse(this);
            response.validate();
            return response;
        }
    }
}
