/*
 * Holds what an RSA verification needs: the digest, the signature to check against it, and the
 * public key bytes. Instances come from Builder.build() or from fromJson, and both paths call
 * validate(), which rejects any of the three arrays when it is null or empty. toJson writes the
 * three fields back with the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class RsaVerifyRequest implements Message {
    private final byte[] digest;
    private final byte[] signature;
    private final byte[] publicKey;

    /**
     * Reads the three references from the builder through its static accessors; being public, it
     * performs no checks itself.
     */
    public RsaVerifyRequest(Builder builder) {
        digest = Builder.getDigest3(builder);
        signature = Builder.getSignature8(builder);
        publicKey = Builder.getPublicKey2(builder);
    }

    public static RsaVerifyRequest fromJson(String data) {
        RsaVerifyRequest req;
        try {
            // Parse errors become IllegalArgumentException with the cause kept, and since Gson
            // fills the fields directly, validate() runs on the result.
            req = GsonHelper.fromJson(data, RsaVerifyRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        req.validate();

        return req;
    }

    /**
     * Digest, signature and public key share one type, so their positional order is the only thing
     * keeping them apart.
     */
    public static RsaVerifyRequest.Builder newBuilder(byte[] digest, byte[] signature, byte[] publicKey)
    {
        return new RsaVerifyRequest.Builder(digest, signature, publicKey);
    }

    public byte[] getDigest()
    {
        return digest;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] digest;
        private final byte[] signature;
        private final byte[] publicKey;

        public Builder(byte[] digest, byte[] signature, byte[] publicKey) {
            this.digest = digest;
            this.signature = signature;
            this.publicKey = publicKey;
        }

        public static byte[] getDigest3(RsaVerifyRequest.Builder builder) {
            return builder.digest;
        }

        public static byte[] getSignature8(RsaVerifyRequest.Builder builder) {
            return builder.signature;
        }

        public static byte[] getPublicKey2(RsaVerifyRequest.Builder builder) {
            return builder.publicKey;
        }

        @Override
        public RsaVerifyRequest build() {
            RsaVerifyRequest req = new RsaVerifyRequest(this);
            req.validate();
            return req;
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // All three arrays are required and must each hold at least one byte.
        ParcelHelper.require("digest is invalid", digest != null && digest.length > 0);
        ParcelHelper.require("signature is invalid", signature != null && signature.length > 0);
        ParcelHelper.require("publicKey is invalid", publicKey != null && publicKey.length > 0);
    }

}
