/*
 * Reply message pairing a device key handle with the KeyType enum declared in
 * AccountRecoveryKeyRequest. Instances come from newBuilder then build, or from fromJson, and both
 * run validate. toJson writes them back through the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountRecoveryKeyResponse implements Message {
    private final byte[] deviceKeyhandle;
    private final AccountRecoveryKeyRequest.KeyType keyType;

    private AccountRecoveryKeyResponse(Builder builder) {
        this.deviceKeyhandle = builder.deviceKeyhandle;
        this.keyType = builder.keyType;
    }

    /**
     * Parse errors are rethrown as IllegalArgumentException, and validate then checks the fields
     * that Gson filled in directly.
     */
    public static AccountRecoveryKeyResponse fromJson(String in) {
        AccountRecoveryKeyResponse res;

        try {
            res = GsonHelper.fromJson(in, AccountRecoveryKeyResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        res.validate();
        return res;
    }

    public static Builder newBuilder(byte[] deviceKeyhandle, AccountRecoveryKeyRequest.KeyType keyType) {
        return new Builder(deviceKeyhandle, keyType);
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * message.
     */
    public byte[] getDeviceKeyhandle() {
        return deviceKeyhandle;
    }

    public AccountRecoveryKeyRequest.KeyType getKeyType() {
        return keyType;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The handle must be a non-null array of length at least one, and the type must be set; a
        // zero-length handle fails just as null does.
        ParcelHelper.checkArgument("deviceKeyhandle is invalid", deviceKeyhandle != null && deviceKeyhandle.length > 0);
        ParcelHelper.checkArgument("keyType is invalid", keyType != null);
    }

    public static final class Builder implements Message.Builder {
        private final byte[] deviceKeyhandle;
        private final AccountRecoveryKeyRequest.KeyType keyType;

        private Builder(byte[] deviceKeyhandle, AccountRecoveryKeyRequest.KeyType keyType) {
            this.deviceKeyhandle = deviceKeyhandle;
            this.keyType = keyType;
        }

        @Override
        public AccountRecoveryKeyResponse build() {
            AccountRecoveryKeyResponse res = new AccountRecoveryKeyResponse(this);
            res.validate();
            return res;
        }
    }
}
