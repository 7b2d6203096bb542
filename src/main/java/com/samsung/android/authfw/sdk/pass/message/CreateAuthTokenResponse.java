/*
 * Carries a created auth token as a byte array plus an int token type, built through newBuilder
 * and build or parsed by fromJson. Both paths end in validate, which requires a non-empty token
 * and a type of 0 or 1.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class CreateAuthTokenResponse implements Message {
    private final int tokenType;
    private final byte[] token;

    /**
     * Names the only two type values validate accepts: 0 for AUTH_AUTH_TOKEN and 1 for
     * CRYPTO_AUTH_TOKEN.
     */
    public interface TokenType {
        public static final int AUTH_AUTH_TOKEN = 0;
        public static final int CRYPTO_AUTH_TOKEN = 1;
    }

    public static final class Builder implements Message.Builder<CreateAuthTokenResponse> {
        private final byte[] token;
        private final int tokenType;

        /**
         * tokenType is a plain int, so any value can be passed here. A type such as 2 is only
         * rejected once build calls validate.
         */
        private Builder(int tokenType, byte[] token) {
            this.tokenType = tokenType;
            this.token = token;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public CreateAuthTokenResponse build() {
            CreateAuthTokenResponse createAuthTokenResponse = new CreateAuthTokenResponse(this);
            createAuthTokenResponse.validate();
            return createAuthTokenResponse;
        }
    }

    private CreateAuthTokenResponse(Builder builder) {
        this.tokenType = builder.tokenType;
        this.token = builder.token;
    }

    public static CreateAuthTokenResponse fromJson(String json) {
        CreateAuthTokenResponse createAuthTokenResponse;
        try {
            createAuthTokenResponse = GsonHelper.fromJson(json, CreateAuthTokenResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures become IllegalArgumentException with the parse exception as cause.
            throw new IllegalArgumentException(e);
        }
        createAuthTokenResponse.validate();
        return createAuthTokenResponse;
    }

    public static Builder newBuilder(int tokenType, byte[] token) {
        return new Builder(tokenType, token);
    }

    public byte[] getToken() {
        return this.token;
    }

    public int getTokenType() {
        return this.tokenType;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        byte[] token = this.token;
        ParcelHelper.check("token is invalid", token != null && token.length > 0);
        int tokenType = this.tokenType;
        // The literals 0 and 1 match TokenType's constants, so a type added there must also be
        // accepted here.
        ParcelHelper.check("tokenType is invalid : " + this.tokenType, tokenType == 0 || tokenType == 1);
    }
}
