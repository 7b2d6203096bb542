/*
 * Carries an account sign-up response of seven values: a key handle, an assertion, a hash with its
 * signature, a signature algorithm name, and signed data with its signature. newBuilder collects
 * all seven at once, and build constructs and validates the message. fromJson parses JSON through
 * GsonHelper and validates the result the same way. validate requires every byte array to be
 * non-null with a length above zero and the algorithm name to be non-null and non-empty, so
 * neither creation path yields a message with an empty member.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountSignUpResponse implements Message {
    private final byte[] keyHandle;
    private final byte[] assertion;
    private final byte[] hash;
    private final byte[] hashSignature;
    private final String signatureAlgorithm;
    private final byte[] signData;
    private final byte[] signature;

    /**
     * Takes all seven values in one call. The fields are final, so a message with different values
     * needs a new builder.
     */
    public static final class Builder implements Message.Builder<AccountSignUpResponse> {
        private final byte[] assertion;
        private final byte[] hash;
        private final byte[] hashSignature;
        private final byte[] keyHandle;
        private final byte[] signData;
        private final byte[] signature;
        private final String signatureAlgorithm;

        /**
         * The parameter order, key handle through signature, must match the order newBuilder
         * passes. Six parameters share the type byte[], so a swap would be caught neither by the
         * compiler nor by validate, which tests every array the same way.
         */
        private Builder(byte[] keyHandle, byte[] assertion, byte[] hash, byte[] hashSignature, String signatureAlgorithm, byte[] signData, byte[] signature) {
            this.keyHandle = keyHandle;
            this.assertion = assertion;
            this.hash = hash;
            this.hashSignature = hashSignature;
            this.signatureAlgorithm = signatureAlgorithm;
            this.signData = signData;
            this.signature = signature;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public AccountSignUpResponse build() {
            AccountSignUpResponse accountSignUpResponse = new AccountSignUpResponse(this);
            accountSignUpResponse.validate();
            return accountSignUpResponse;
        }
    }

    private AccountSignUpResponse(Builder builder) {
        this.keyHandle = builder.keyHandle;
        this.assertion = builder.assertion;
        this.hash = builder.hash;
        this.hashSignature = builder.hashSignature;
        this.signatureAlgorithm = builder.signatureAlgorithm;
        this.signData = builder.signData;
        this.signature = builder.signature;
    }

    public static AccountSignUpResponse fromJson(String json) {
        AccountSignUpResponse accountSignUpResponse;
        try {
            accountSignUpResponse = GsonHelper.fromJson(json, AccountSignUpResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Every listed parse failure becomes IllegalArgumentException with the original as
            // cause, so callers handle one exception type for bad input.
            throw new IllegalArgumentException(e);
        }
        accountSignUpResponse.validate();
        return accountSignUpResponse;
    }

    public static Builder newBuilder(byte[] keyHandle, byte[] assertion, byte[] hash, byte[] hashSignature, String signatureAlgorithm, byte[] signData, byte[] signature) {
        return new Builder(keyHandle, assertion, hash, hashSignature, signatureAlgorithm, signData, signature);
    }

    public byte[] getAssertion() {
        return this.assertion;
    }

    public byte[] getHash() {
        return this.hash;
    }

    public byte[] getHashSignature() {
        return this.hashSignature;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public byte[] getSignData() {
        return this.signData;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        // Writes the fields through GsonHelper's shared Gson instance, the same helper fromJson
        // parses with.
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // An empty array counts as invalid just like null: a hash of zero bytes fails as surely as
        // a missing one.
        byte[] keyHandle = this.keyHandle;
        ParcelHelper.check("keyHandle is invalid", keyHandle != null && keyHandle.length > 0);
        byte[] assertion = this.assertion;
        ParcelHelper.check("assertion is invalid", assertion != null && assertion.length > 0);
        byte[] hash = this.hash;
        ParcelHelper.check("hash is invalid", hash != null && hash.length > 0);
        byte[] hashSignature = this.hashSignature;
        ParcelHelper.check("hashSignature is invalid", hashSignature != null && hashSignature.length > 0);
        String signatureAlgorithm = this.signatureAlgorithm;
        // The algorithm name is tested with length(), so an empty string fails but a name made
        // only of spaces passes.
        ParcelHelper.check("signatureAlgorithm is invalid", signatureAlgorithm != null && signatureAlgorithm.length() > 0);
        byte[] signData = this.signData;
        ParcelHelper.check("signData is invalid", signData != null && signData.length > 0);
        byte[] signature = this.signature;
        ParcelHelper.check("signature is invalid", signature != null && signature.length > 0);
    }
}
