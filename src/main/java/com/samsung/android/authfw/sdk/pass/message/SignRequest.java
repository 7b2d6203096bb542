/*
 * Bundles the inputs of one signing call into a JSON message: an algorithm name, the data to sign,
 * a wrapped private key with its raw public key, a nonce, an auth verify token, a key policy
 * number and a multi-match flag. Builder and fromJson both end in validate. It requires the string
 * and all five byte arrays to be non-empty but puts no bound on the two primitive fields.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignRequest implements Message {

    private final String algorithm;
    private final byte[] plainData;
    private final byte[] wrappedPrivateKey;
    private final byte[] rawPublicKey;
    private final byte[] nonce;
    private final byte[] authVerifyToken;
    /**
     * Not checked by validate, so any int passes; under Gson's default handling, JSON without this
     * key parses to 0.
     */
    private final int keyPolicy;
    /**
     * Likewise unchecked; a missing key leaves it false.
     */
    private final boolean allowMultiMatch;

    private SignRequest(Builder builder) {
        this.algorithm = builder.algorithm;
        this.plainData = builder.plainData;
        this.wrappedPrivateKey = builder.wrappedPrivateKey;
        this.rawPublicKey = builder.rawPublicKey;
        this.nonce = builder.nonce;
        this.authVerifyToken = builder.authVerifyToken;
        this.keyPolicy = builder.keyPolicy;
        this.allowMultiMatch = builder.allowMultiMatch;
    }

    public static SignRequest fromJson(String data) {
        SignRequest obj;
        try {
            // Only the parse is inside the try. validate runs after it, so a failed check is not
            // rewrapped here, and a null parse result would reach validate as NullPointerException
            // rather than IllegalArgumentException.
            obj = GsonHelper.fromJson(data, SignRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        obj.validate();
        return obj;
    }

    /**
     * Arguments go by position in the same order as the Builder constructor. The key arrays and
     * nonce share the type byte[], so swapping two of them compiles and still passes validate if
     * both are non-empty.
     */
    public static Builder newBuilder(
            String algorithm,
            byte[] plainData,
            byte[] wrappedPrivateKey,
            byte[] rawPublicKey,
            byte[] nonce,
            byte[] authVerifyToken,
            int keyPolicy,
            boolean allowMultiMatch) {
        return new Builder(
                algorithm,
                plainData,
                wrappedPrivateKey,
                rawPublicKey,
                nonce,
                authVerifyToken,
                keyPolicy,
                allowMultiMatch);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean getAllowMultiMatch() {
        return allowMultiMatch;
    }

    public byte[] getAuthVerifyToken() {
        return authVerifyToken;
    }

    public int getKeyPolicy() {
        return keyPolicy;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    public byte[] getRawPublicKey() {
        return rawPublicKey;
    }

    public byte[] getWrappedPrivateKey() {
        return wrappedPrivateKey;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // TextUtils.isEmpty treats both null and "" as empty, so either fails here. The value is
        // appended to the message, giving "algorithm is invalid : null" when the algorithm is
        // missing.
        ParcelHelper.checkArgument("algorithm is invalid : " + algorithm, !TextUtils.isEmpty(algorithm));
        // Each array must be non-null and at least one byte long; new byte[0] fails the same way
        // as null.
        ParcelHelper.checkArgument("plainData is invalid", plainData != null && plainData.length > 0);
        ParcelHelper.checkArgument("wrappedPrivateKey is invalid", wrappedPrivateKey != null && wrappedPrivateKey.length > 0);
        ParcelHelper.checkArgument("rawPublicKey is invalid", rawPublicKey != null && rawPublicKey.length > 0);
        ParcelHelper.checkArgument("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.checkArgument("authVerifyToken is invalid", authVerifyToken != null && authVerifyToken.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final String algorithm;
        private final byte[] plainData;
        private final byte[] wrappedPrivateKey;
        private final byte[] rawPublicKey;
        private final byte[] nonce;
        private final byte[] authVerifyToken;
        private final int keyPolicy;
        private final boolean allowMultiMatch;

        @Override
        public SignRequest build() {
            // Each build call makes a new SignRequest that shares the Builder's arrays, so later
            // edits to those arrays show through the getters.
            SignRequest obj = new SignRequest(this);
            obj.validate();
            return obj;
        }

        public Builder(
                String algorithm,
                byte[] plainData,
                byte[] wrappedPrivateKey,
                byte[] rawPublicKey,
                byte[] nonce,
                byte[] authVerifyToken,
                int keyPolicy,
                boolean allowMultiMatch) {
            this.algorithm = algorithm;
            this.plainData = plainData;
            this.wrappedPrivateKey = wrappedPrivateKey;
            this.rawPublicKey = rawPublicKey;
            this.nonce = nonce;
            this.authVerifyToken = authVerifyToken;
            this.keyPolicy = keyPolicy;
            this.allowMultiMatch = allowMultiMatch;
        }
    }
}
