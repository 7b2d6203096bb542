/*
 * Carries an algorithm name, a nonce and an authVerifyToken as a message with final fields. It is
 * created through the Builder, parsed from JSON, or serialized with toJson via GsonHelper.
 * Builder.build and fromJson both run validate: the algorithm must be a non-empty string, and both
 * arrays must be non-null with at least one byte. fromJson fills the fields via GsonHelper instead
 * of the Builder, so it calls validate itself once parsing succeeds.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class GenerateKeyPairRequest implements Message {
    private final String algorithm;
    private final byte[] nonce;
    private final byte[] authVerifyToken;

    private GenerateKeyPairRequest(Builder builder) {
        this.algorithm = builder.algorithm;
        this.nonce = builder.nonce;
        this.authVerifyToken = builder.authVerifyToken;
    }

    public static final class Builder implements Message.Builder {
        private final String algorithm;
        private final byte[] nonce;
        private final byte[] authVerifyToken;

        /**
         * Public, so callers may skip newBuilder. There are no defaults or setters, so all three
         * values must be given here.
         */
        public Builder(String algorithm, byte[] nonce, byte[] authVerifyToken) {
            this.algorithm = algorithm;
            this.nonce = nonce;
            this.authVerifyToken = authVerifyToken;
        }

        @Override
        public GenerateKeyPairRequest build() {
            GenerateKeyPairRequest msg = new GenerateKeyPairRequest(this);
            msg.validate();
            return msg;
        }
    }

    public static GenerateKeyPairRequest fromJson(String data) {
        GenerateKeyPairRequest msg;

        try {
            msg = GsonHelper.fromJson(data, GenerateKeyPairRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final String algorithm,
                                     final byte[] nonce,
                                     final byte[] authVerifyToken) {
        return new Builder(algorithm, nonce, authVerifyToken);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getAuthVerifyToken() {
        return authVerifyToken;
    }

    public byte[] getNonce() {
        return nonce;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The algorithm is placed inside brackets in the message, so a null algorithm reads
        // "algorithm is invalid [null]". The algorithm is checked before the two arrays.
        ParcelHelper.check("algorithm is invalid [" + algorithm + "]", !TextUtils.isEmpty(algorithm));
        ParcelHelper.check("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.check("authVerifyToken is invalid", authVerifyToken != null && authVerifyToken.length > 0);
    }
}
