/*
 * Carries a server error reply made of a result code and a result message. fromJson parses through
 * the shared Gson instance, and Builder.build constructs directly; both then check that neither
 * field is null. toJson gives the JSON form, and toString prints both fields.
 */
package com.samsung.android.authfw.pass.net.message;

import util.KeyUtil;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class ErrorResponse implements Message {
    private final String resultCode;
    private final String resultMessage;

    private ErrorResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
    }

    public static ErrorResponse fromJson(String str) {
        ErrorResponse errorResponse;
        try {
            // Calls GsonHelper.getGson().fromJson directly rather than GsonHelper.fromJson. Parse
            // failures become IllegalArgumentException, while validate runs outside the try.
            errorResponse = GsonHelper.getGson().fromJson(str, ErrorResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        errorResponse.validate();
        return errorResponse;
    }

    public static Builder newBuilder(String resultCode, String resultMessage) {
        return new Builder(resultCode, resultMessage);
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    /**
     * Only null is rejected; an empty string such as "" passes. resultCode is checked first, so it
     * is the one reported when both fields are null.
     */
    @Override
    public void validate() {
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        }
        if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ErrorResponse{resultCode = ");
        stringBuilder.append(this.resultCode);
        stringBuilder.append(", resultMessage = ");
        return KeyUtil.finish(stringBuilder, this.resultMessage, "}");
    }

    public static final class Builder implements Message.Builder {
        /**
         * Not final, unlike the other builders' fields, though nothing here changes them after
         * construction.
         */
        private String resultCode;
        private String resultMessage;

        public Builder(String resultCode, String resultMessage) {
            this.resultMessage = resultMessage;
            this.resultCode = resultCode;
        }

        /**
         * Returns Message, so callers cast to ErrorResponse to read the fields.
         */
        @Override
        public Message build() {
            ErrorResponse errorResponse = new ErrorResponse(this);
            errorResponse.validate();
            return errorResponse;
        }
    }
}
