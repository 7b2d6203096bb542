/*
 * Bundles plainData, keyType, nonce and authVerifyToken, all byte arrays, into a JSON message
 * converted by GsonHelper. Builder.build and fromJson both call validate, which needs each of the
 * four arrays to be non-null with at least one byte. Both the message constructor and the Builder
 * constructor are public here, so instances can also come from new WrapNwDataRequest(builder),
 * which does not call validate.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class WrapNwDataRequest implements Message {

    private final byte[] plainData;
    private final byte[] keyType;
    private final byte[] nonce;
    private final byte[] authVerifyToken;

    /**
     * Copies the four array references from the builder, so a caller who later writes to those
     * arrays changes this message too.
     */
    public WrapNwDataRequest(WrapNwDataRequest.Builder builder) {
        this.plainData = builder.plainData;
        this.keyType = builder.keyType;
        this.nonce = builder.nonce;
        this.authVerifyToken = builder.authVerifyToken;
    }

    /**
     * Gson syntax and I/O errors, and NullPointerException and ClassCastException from parsing,
     * become IllegalArgumentException; validate runs after the try.
     */
    public static WrapNwDataRequest fromJson(String json) {
        WrapNwDataRequest instance;
        try {
            instance = GsonHelper.fromJson(json, WrapNwDataRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    public static Builder newBuilder(byte[] plainData, byte[] keyType, byte[] nonce,
            byte[] authVerifyToken) {
        return new Builder(plainData, keyType, nonce, authVerifyToken);
    }

    public static final class Builder implements Message.Builder {
        private final byte[] plainData;
        private final byte[] keyType;
        private final byte[] nonce;
        private final byte[] authVerifyToken;

        @Override
        public WrapNwDataRequest build() {
            WrapNwDataRequest instance = new WrapNwDataRequest(this);
            instance.validate();
            return instance;
        }

        /**
         * Stores the arrays as given, and nothing is checked until build.
         */
        public Builder(byte[] plainData, byte[] keyType, byte[] nonce, byte[] authVerifyToken) {
            this.plainData = plainData;
            this.keyType = keyType;
            this.nonce = nonce;
            this.authVerifyToken = authVerifyToken;
        }
    }

    public byte[] getAuthVerifyToken() {
        return authVerifyToken;
    }

    public byte[] getKeyType() {
        return keyType;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    /**
     * All four fields share one rule: new byte[0] and null both make the condition false.
     */
    @Override
    public void validate() {
        ParcelHelper.check("plainData is invalid", plainData != null && plainData.length > 0);
        ParcelHelper.check("keyType is invalid", keyType != null && keyType.length > 0);
        ParcelHelper.check("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.check("authVerifyToken is invalid",
                authVerifyToken != null && authVerifyToken.length > 0);
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

}
