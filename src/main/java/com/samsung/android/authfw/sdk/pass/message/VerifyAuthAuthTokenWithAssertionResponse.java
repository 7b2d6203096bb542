/*
 * Carries one byte-array authVerifyToken as a JSON message with the same shape as
 * VerifyAuthAuthTokenResponse. newBuilder(token).build() and fromJson each run validate before
 * returning. validate needs the token to be non-null with at least one byte.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class VerifyAuthAuthTokenWithAssertionResponse implements Message {

    private byte[] authVerifyToken;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.check("authVerifyToken is invalid",
                this.authVerifyToken != null && this.authVerifyToken.length > 0);
    }

    /**
     * Gson syntax and I/O errors, plus NullPointerException and ClassCastException thrown while
     * parsing, are rethrown as IllegalArgumentException; validate runs outside the try.
     */
    public static VerifyAuthAuthTokenWithAssertionResponse fromJson(String json) {
        VerifyAuthAuthTokenWithAssertionResponse instance;
        try {
            instance = GsonHelper.fromJson(json, VerifyAuthAuthTokenWithAssertionResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private VerifyAuthAuthTokenWithAssertionResponse(Builder builder) {
        this.authVerifyToken = builder.authVerifyToken;
    }

    public static Builder newBuilder(byte[] authVerifyToken) {
        return new Builder(authVerifyToken);
    }

    public static final class Builder implements Message.Builder {
        private byte[] authVerifyToken;

        private Builder(byte[] authVerifyToken) {
            this.authVerifyToken = authVerifyToken;
        }

        /**
         * The builder keeps the caller's array, so the built message shares it.
         */
        @Override
        public VerifyAuthAuthTokenWithAssertionResponse build() {
            VerifyAuthAuthTokenWithAssertionResponse instance =
                    new VerifyAuthAuthTokenWithAssertionResponse(this);
            instance.validate();
            return instance;
        }

    }

    /**
     * Returns the stored array, which callers can change in place.
     */
    public byte[] getAuthVerifyToken() {
        return this.authVerifyToken;
    }

}
