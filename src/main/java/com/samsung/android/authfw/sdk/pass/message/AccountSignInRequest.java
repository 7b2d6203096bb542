/*
 * Request message with a user id, a device id, a device secret key and a wrapped KEK. It is built
 * through newBuilder and build or parsed from JSON with fromJson. Both routes call validate before
 * handing out an object, and toJson serializes it with the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountSignInRequest implements Message {
    private final long userId;
    private final long deviceId;
    private final byte[] deviceSecretKey;
    private final byte[] wrappedKEK;

    private AccountSignInRequest(Builder builder) {
        this.userId = builder.userId;
        this.deviceId = builder.deviceId;
        this.deviceSecretKey = builder.deviceSecretKey;
        this.wrappedKEK = builder.wrappedKEK;
    }

    /**
     * Gson exceptions are wrapped in IllegalArgumentException, and the fields Gson set are checked
     * afterwards by validate.
     */
    public static AccountSignInRequest fromJson(String in) {
        AccountSignInRequest req;

        try {
            req = GsonHelper.fromJson(in, AccountSignInRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        req.validate();
        return req;
    }

    /**
     * The two ids are plain longs and are stored as given; only build checks anything.
     */
    public static Builder newBuilder(long userId, long deviceId, byte[] deviceSecretKey, byte[] wrappedKEK) {
        return new Builder(userId, deviceId, deviceSecretKey, wrappedKEK);
    }

    public long getDeviceId() {
        return deviceId;
    }

    public byte[] getDeviceSecretKey() {
        return deviceSecretKey;
    }

    public long getUserId() {
        return userId;
    }

    public byte[] getWrappedKEK() {
        return wrappedKEK;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Only the two byte arrays are checked, each for non-null and non-empty. userId and
        // deviceId accept any value, so 0 or a negative id still passes, unlike
        // AccountRecoveryKeyRequest, which requires userId above 0.
        ParcelHelper.checkArgument("deviceSecretKey is invalid", deviceSecretKey != null && deviceSecretKey.length > 0);
        ParcelHelper.checkArgument("wrappedKEK is invalid", wrappedKEK != null && wrappedKEK.length > 0);
    }

    public static final class Builder implements Message.Builder {
        private final long userId;
        private final long deviceId;
        private final byte[] deviceSecretKey;
        private final byte[] wrappedKEK;

        private Builder(
            long userId,
            long deviceId,
            byte[] deviceSecretKey,
            byte[] wrappedKEK) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.deviceSecretKey = deviceSecretKey;
            this.wrappedKEK = wrappedKEK;
        }

        /**
         * Each call builds and validates a new request over the same stored references.
         */
        @Override
        public AccountSignInRequest build() {
            AccountSignInRequest res = new AccountSignInRequest(this);
            res.validate();
            return res;
        }
    }
}
