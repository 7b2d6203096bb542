/*
 * Holds the server's authentication result: a result code, a result message and an auth token.
 * validate requires all three to be non-null, and both fromJson and build call it. fromJson also
 * turns parse errors and a null Gson result into IllegalArgumentException. toString builds its own
 * text instead of using JSON, handing authToken to KeyUtil.appendAndBuild separately from the
 * other fields.
 */
package com.samsung.android.authfw.pass.net.message;

import util.KeyUtil;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticateResponse implements Message {
    private final String authToken;
    private final String resultCode;
    private final String resultMessage;

    private AuthenticateResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authToken = builder.authToken;
    }

    public static AuthenticateResponse fromJson(String str) {
        AuthenticateResponse message;
        try {
            message = GsonHelper.getGson().fromJson(str, AuthenticateResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Gson returns null for empty input instead of throwing. Without this check, validate
        // would be invoked on a null reference.
        if (message == null) {
            throw new IllegalArgumentException("json is empty");
        }
        message.validate();
        return message;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String authToken) {
        return new Builder(resultCode, resultMessage, authToken);
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // resultCode and resultMessage are appended directly. authToken and the closing brace are
        // passed to KeyUtil.appendAndBuild as separate arguments.
        return KeyUtil.appendAndBuild(new StringBuilder("AuthenticateResponse{resultCode = ").append(this.resultCode)
                .append(", resultMessage = ").append(this.resultMessage).append(", authToken = "), this.authToken, "}");
    }

    @Override
    public void validate() {
        // The fields are checked in a fixed order, so the first missing field names the exception.
        // For example, if resultMessage and authToken are both null, the message is "resultMessage
        // is null".
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        } else if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        } else if (this.authToken == null) {
            throw new IllegalArgumentException("authToken is null");
        }
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private String authToken;
        private String resultCode;
        private String resultMessage;

        public Builder(String resultCode, String resultMessage, String authToken) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.authToken = authToken;
        }

        @Override
        public Message build() {
            AuthenticateResponse message = new AuthenticateResponse(this);
            message.validate();
            return message;
        }
    }
}
