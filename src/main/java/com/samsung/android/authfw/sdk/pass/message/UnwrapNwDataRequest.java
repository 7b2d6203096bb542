/*
 * Bundles wrapped data with a key type, a nonce and an auth verify token into one JSON message.
 * build and fromJson both run validate, which requires all four byte arrays to be non-null and
 * non-empty. The constructor is public, so direct construction skips that check.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class UnwrapNwDataRequest implements Message {

    private final byte[] wrappedData;
    /**
     * Typed as a byte array, and validate only checks that it holds at least one byte, not what it
     * contains.
     */
    private final byte[] keyType;
    private final byte[] nonce;
    private final byte[] authVerifyToken;

    public UnwrapNwDataRequest(Builder builder) {
        this.wrappedData = builder.wrappedData;
        this.keyType = builder.keyType;
        this.nonce = builder.nonce;
        this.authVerifyToken = builder.authVerifyToken;
    }

    public static UnwrapNwDataRequest fromJson(String data) {
        UnwrapNwDataRequest obj;
        try {
            // Only the parse is guarded. validate runs after the try, so a null parse result
            // reaches validate as NullPointerException rather than IllegalArgumentException.
            obj = GsonHelper.fromJson(data, UnwrapNwDataRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        obj.validate();
        return obj;
    }

    /**
     * All four parameters are byte[], so swapped arguments compile and pass validate as long as
     * each is non-empty. Keep the order wrappedData, keyType, nonce, authVerifyToken.
     */
    public static Builder newBuilder(
            byte[] wrappedData,
            byte[] keyType,
            byte[] nonce,
            byte[] authVerifyToken) {
        return new Builder(
                wrappedData,
                keyType,
                nonce,
                authVerifyToken);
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

    public byte[] getWrappedData() {
        return wrappedData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Checks run in field order. For example, keyType = new byte[0] fails the second check
        // even when every other array is filled.
        ParcelHelper.checkArgument("wrappedData is invalid", wrappedData != null && wrappedData.length > 0);
        ParcelHelper.checkArgument("keyType is invalid", keyType != null && keyType.length > 0);
        ParcelHelper.checkArgument("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.checkArgument("authVerifyToken is invalid", authVerifyToken != null && authVerifyToken.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] wrappedData;
        private final byte[] keyType;
        private final byte[] nonce;
        private final byte[] authVerifyToken;

        @Override
        public UnwrapNwDataRequest build() {
            UnwrapNwDataRequest obj = new UnwrapNwDataRequest(this);
            obj.validate();
            return obj;
        }

        public Builder(
                byte[] wrappedData,
                byte[] keyType,
                byte[] nonce,
                byte[] authVerifyToken) {
            this.wrappedData = wrappedData;
            this.keyType = keyType;
            this.nonce = nonce;
            this.authVerifyToken = authVerifyToken;
        }
    }
}
