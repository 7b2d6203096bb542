/*
 * Request message carrying a user id, a provision assertion, a wrapped Pkek, a key hash, and a
 * KeyType that selects one of two key kinds. It is either built through newBuilder then build, or
 * parsed with fromJson, and both routes run validate before returning. toJson writes it back with
 * the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountRecoveryKeyRequest implements Message {
    private final long userId;
    private final byte[] provisionAssertion;
    private final byte[] wrappedPkek;
    private final byte[] keyHash;
    private final KeyType keyType;

    private AccountRecoveryKeyRequest(Builder builder) {
        this.userId = builder.userId;
        this.provisionAssertion = builder.provisionAssertion;
        this.wrappedPkek = builder.wrappedPkek;
        this.keyHash = builder.keyHash;
        this.keyType = builder.keyType;
    }

    /**
     * Gson parse errors become IllegalArgumentException. The parsed object is then validated,
     * because Gson sets the fields without using the Builder.
     */
    public static AccountRecoveryKeyRequest fromJson(String in) {
        AccountRecoveryKeyRequest req;

        try {
            req = GsonHelper.fromJson(in, AccountRecoveryKeyRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        req.validate();
        return req;
    }

    /**
     * Values are stored unchecked until build is called.
     */
    public static Builder newBuilder(
        long userId,
        byte[] provisionAssertion,
        byte[] wrappedPkek,
        byte[] keyHash,
        KeyType keyType) {
        return new Builder(userId, provisionAssertion, wrappedPkek, keyHash, keyType);
    }

    public byte[] getKeyHash() {
        return keyHash;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public byte[] getProvisionAssertion() {
        return provisionAssertion;
    }

    public long getUserId() {
        return userId;
    }

    public byte[] getWrappedPkek() {
        return wrappedPkek;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // userId must be strictly positive, so 0 or -5 fail. The three byte arrays must be
        // non-null and non-empty, and keyType must be non-null.
        ParcelHelper.checkArgument("userId is invalid", userId > 0);
        ParcelHelper.checkArgument("provisionAssertion is invalid", provisionAssertion != null && provisionAssertion.length > 0);
        ParcelHelper.checkArgument("wrappedPkek is invalid", wrappedPkek != null && wrappedPkek.length > 0);
        ParcelHelper.checkArgument("keyHash is invalid", keyHash != null && keyHash.length > 0);
        ParcelHelper.checkArgument("keyType is invalid", keyType != null);
    }

    /**
     * Shared with AccountRecoveryKeyResponse, which carries the same type in its reply.
     */
    public enum KeyType {
        ASK, PSK
    }

    public static final class Builder implements Message.Builder {
        private final long userId;
        private final byte[] provisionAssertion;
        private final byte[] wrappedPkek;
        private final byte[] keyHash;
        private final KeyType keyType;

        private Builder(
            long userId,
            byte[] provisionAssertion,
            byte[] wrappedPkek,
            byte[] keyHash,
            KeyType keyType) {
            this.userId = userId;
            this.provisionAssertion = provisionAssertion;
            this.wrappedPkek = wrappedPkek;
            this.keyHash = keyHash;
            this.keyType = keyType;
        }

        /**
         * Each call creates and validates a new request from the same stored values and
         * references.
         */
        @Override
        public AccountRecoveryKeyRequest build() {
            AccountRecoveryKeyRequest res = new AccountRecoveryKeyRequest(this);
            res.validate();
            return res;
        }
    }
}
