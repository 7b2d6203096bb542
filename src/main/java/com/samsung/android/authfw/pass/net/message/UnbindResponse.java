/*
 * Holds a result code, result message and auth token for a response. It is created through Builder
 * or parsed by fromJson, and validate runs at the end of both paths. validate here rejects only
 * null fields, so empty strings are accepted for all three.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class UnbindResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String authToken;

    public static final class Builder implements Message.Builder {
        /**
         * These fields are not final but have no setters, so build() always copies the values
         * passed to the constructor.
         */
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
            UnbindResponse response = new UnbindResponse(this);
            // A null argument makes build() throw IllegalArgumentException, not the Builder
            // constructor.
            response.validate();
            return response;
        }
    }

    private UnbindResponse(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authToken = builder.authToken;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String authToken) {
        return new Builder(resultCode, resultMessage, authToken);
    }

    public static UnbindResponse fromJson(String json) {
        UnbindResponse response;
        try {
            // Gson fills the final fields by reflection. Any parse or type error is rewrapped
            // below as IllegalArgumentException.
            response = GsonHelper.fromJson(json, UnbindResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Gson leaves fields absent from the JSON as null, so validate rejects a document that
        // omits any of the three keys.
        response.validate();
        return response;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String toJson() {
        // Serializes the fields as they stand, without running validate first.
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "UnbindResponse{resultCode = " + this.resultCode + ", resultMessage = " + this.resultMessage + ", authToken = " + this.authToken + '}';
    }

    @Override
    public void validate() {
        // The checks run in field order and stop at the first null. With both resultCode and
        // authToken missing, only "resultCode is null" is reported.
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        } else if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        } else if (this.authToken == null) {
            throw new IllegalArgumentException("authToken is null");
        }
    }
}
