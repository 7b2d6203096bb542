/*
 * Reply message holding a key handle, a hash and its signature, a list of certificates, a
 * signature algorithm name, and sign data with its signature. It follows one pattern: newBuilder
 * collects the values, build constructs and validates, fromJson parses with GsonHelper then
 * validates, and toJson serializes with the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class AccountSignInResponse implements Message {

    private final byte[] keyHandle;
    private final byte[] hash;
    private final byte[] hashSignature;
    private final List<byte[]> certificates;
    private final String signatureAlgorithm;
    private final byte[] signData;
    private final byte[] signature;

    /**
     * Copies references from the builder, so the arrays and the certificate list are shared with
     * the caller rather than duplicated.
     */
    private AccountSignInResponse(Builder builder) {
        this.keyHandle = builder.keyHandle;
        this.hash = builder.hash;
        this.hashSignature = builder.hashSignature;
        this.certificates = builder.certificates;
        this.signatureAlgorithm = builder.signatureAlgorithm;
        this.signData = builder.signData;
        this.signature = builder.signature;
    }

    /**
     * Any of the four caught parse exceptions is rethrown as IllegalArgumentException with the
     * original as cause. validate then applies the non-empty rules to the fields Gson filled.
     */
    public static AccountSignInResponse fromJson(String in) {
        AccountSignInResponse res;

        try {
            res = GsonHelper.fromJson(in, AccountSignInResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        res.validate();
        return res;
    }

    /**
     * Nothing is checked here; an empty certificates list is caught only when build runs validate.
     */
    public static Builder newBuilder(
            byte[] keyHandle,
            byte[] hash,
            byte[] hashSignature,
            List<byte[]> certificates,
            String signatureAlgorithm,
            byte[] signData,
            byte[] signature) {
        return new Builder(
                keyHandle,
                hash,
                hashSignature,
                certificates,
                signatureAlgorithm,
                signData,
                signature);
    }

    /**
     * Returns the stored list, so adding or removing entries changes this message after it was
     * validated.
     */
    public List<byte[]> getCertificates() {
        return certificates;
    }

    public byte[] getHash() {
        return hash;
    }

    public byte[] getHashSignature() {
        return hashSignature;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public byte[] getSignData() {
        return signData;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Each byte array must be non-null with length at least one, and the checks run in field
        // order starting with keyHandle.
        ParcelHelper.checkArgument("keyHandle is invalid", keyHandle != null && keyHandle.length > 0);
        ParcelHelper.checkArgument("hash is invalid", hash != null && hash.length > 0);
        ParcelHelper.checkArgument("hashSignature is invalid", hashSignature != null && hashSignature.length > 0);
        // The certificates list needs at least one element, and every element must be a non-empty
        // array. A list with one valid certificate and one null entry passes the size check, then
        // throws "cert is invalid" in the loop.
        if (certificates == null || certificates.size() == 0) {
            throw new IllegalArgumentException("certificates is invalid");
        }
        for (byte[] cert : certificates) {
            if (cert == null || cert.length == 0) {
                throw new IllegalArgumentException("cert is invalid");
            }
        }
        // The algorithm name is checked only for presence, so any non-empty string passes.
        ParcelHelper.checkArgument("signatureAlgorithm is invalid", signatureAlgorithm != null && signatureAlgorithm.length() > 0);
        ParcelHelper.checkArgument("signData is invalid", signData != null && signData.length > 0);
        ParcelHelper.checkArgument("signature is invalid", signature != null && signature.length > 0);
    }

    /**
     * Holds the constructor arguments in final fields. build can be called repeatedly, and each
     * call produces a new validated message over the same references.
     */
    public static final class Builder implements Message.Builder {

        private final byte[] keyHandle;
        private final byte[] hash;
        private final byte[] hashSignature;
        private final List<byte[]> certificates;
        private final String signatureAlgorithm;
        private final byte[] signData;
        private final byte[] signature;

        private Builder(
                byte[] keyHandle,
                byte[] hash,
                byte[] hashSignature,
                List<byte[]> certificates,
                String signatureAlgorithm,
                byte[] signData,
                byte[] signature) {
            this.keyHandle = keyHandle;
            this.hash = hash;
            this.hashSignature = hashSignature;
            this.certificates = certificates;
            this.signatureAlgorithm = signatureAlgorithm;
            this.signData = signData;
            this.signature = signature;
        }

        @Override
        public AccountSignInResponse build() {
            AccountSignInResponse res = new AccountSignInResponse(this);
            res.validate();
            return res;
        }
    }
}
