/*
 * Carries an account sign-up request made of a user id, a device id and a wrapped KEK byte array,
 * and moves it to and from JSON. An instance comes from newBuilder followed by build, or from
 * fromJson. Both paths end in validate, so every object handed out has a non-null, non-empty
 * wrappedKEK.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountSignUpRequest implements Message {
    private final long userId;
    private final long deviceId;
    private final byte[] wrappedKEK;

    /**
     * Holds the three values until build. It has no setters, so everything is fixed when
     * newBuilder creates it.
     */
    public static final class Builder implements Message.Builder<AccountSignUpRequest> {
        private final long deviceId;
        private final byte[] wrappedKEK;
        private final long userId;

        private Builder(long userId, long deviceId, byte[] wrappedKEK) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.wrappedKEK = wrappedKEK;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public AccountSignUpRequest build() {
            AccountSignUpRequest accountSignUpRequest = new AccountSignUpRequest(this);
            accountSignUpRequest.validate();
            return accountSignUpRequest;
        }
    }

    private AccountSignUpRequest(Builder builder) {
        this.userId = builder.userId;
        this.deviceId = builder.deviceId;
        this.wrappedKEK = builder.wrappedKEK;
    }

    public static AccountSignUpRequest fromJson(String json) {
        AccountSignUpRequest accountSignUpRequest;
        try {
            accountSignUpRequest = GsonHelper.fromJson(json, AccountSignUpRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Each listed parse failure is rethrown as IllegalArgumentException, with the parse
            // exception kept as its cause.
            throw new IllegalArgumentException(e);
        }
        accountSignUpRequest.validate();
        return accountSignUpRequest;
    }

    public static Builder newBuilder(long userId, long deviceId, byte[] wrappedKEK) {
        return new Builder(userId, deviceId, wrappedKEK);
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public long getUserId() {
        return this.userId;
    }

    public byte[] getWrappedKEK() {
        return this.wrappedKEK;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        // Serializes through the same GsonHelper that fromJson reads with.
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // Only wrappedKEK is checked here, so userId and deviceId pass with any value, including
        // zero or a negative number.
        byte[] wrappedKEK = this.wrappedKEK;
        ParcelHelper.check("wrappedKEK is invalid", wrappedKEK != null && wrappedKEK.length > 0);
    }
}
