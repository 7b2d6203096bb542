/*
 * Carries two byte arrays, authAuthToken and cryptoAuthToken, as a message with final fields. It
 * is built through a Builder, parsed with fromJson, or serialized with toJson via GsonHelper.
 * Builder.build and fromJson both call validate, which requires each token to be non-null and
 * non-empty. Since fromJson fills the fields through GsonHelper rather than the Builder, it
 * invokes validate after parsing.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class FidoVerifyOperationResponse implements Message {
    private final byte[] authAuthToken;
    private final byte[] cryptoAuthToken;

    private FidoVerifyOperationResponse(Builder builder) {
        this.authAuthToken = builder.authAuthToken;
        this.cryptoAuthToken = builder.cryptoAuthToken;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] authAuthToken;
        private final byte[] cryptoAuthToken;

        /**
         * Public, so new Builder and newBuilder are interchangeable. Both tokens are required, and
         * they are stored as the same array references that are passed in.
         */
        public Builder(byte[] authAuthToken, byte[] cryptoAuthToken) {
            this.authAuthToken = authAuthToken;
            this.cryptoAuthToken = cryptoAuthToken;
        }

        @Override
        public FidoVerifyOperationResponse build() {
            FidoVerifyOperationResponse msg = new FidoVerifyOperationResponse(this);
            msg.validate();
            return msg;
        }
    }

    public static FidoVerifyOperationResponse fromJson(String data) {
        FidoVerifyOperationResponse msg;

        try {
            msg = GsonHelper.fromJson(data, FidoVerifyOperationResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final byte[] authAuthToken, final byte[] cryptoAuthToken) {
        return new Builder(authAuthToken, cryptoAuthToken);
    }

    public byte[] getAuthAuthToken() {
        return authAuthToken;
    }

    public byte[] getCryptoAuthToken() {
        return cryptoAuthToken;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // authAuthToken is checked before cryptoAuthToken. For both tokens, a zero-length array
        // counts as invalid just as null does.
        ParcelHelper.check("authAuthToken is invalid", authAuthToken != null && authAuthToken.length > 0);
        ParcelHelper.check("cryptoAuthToken is invalid", cryptoAuthToken != null && cryptoAuthToken.length > 0);
    }
}
