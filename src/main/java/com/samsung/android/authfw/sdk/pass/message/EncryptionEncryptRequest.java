/*
 * Carries plaintext bytes and a device key handle for an encrypt operation in final fields. The
 * message is built through newBuilder and Builder.build or parsed with fromJson, and serialized by
 * toJson through GsonHelper. Both ways of creating it run validate, which requires each of the two
 * arrays to be non-null and at least one byte long. fromJson sets the fields through GsonHelper
 * rather than the Builder, so it validates explicitly after parsing.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EncryptionEncryptRequest implements Message {
    private final byte[] plainData;
    private final byte[] deviceKeyHandle;

    private EncryptionEncryptRequest(Builder builder) {
        this.plainData = builder.plainData;
        this.deviceKeyHandle = builder.deviceKeyHandle;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] plainData;
        private final byte[] deviceKeyHandle;

        /**
         * Private, so callers must go through newBuilder and pass both arrays together.
         */
        private Builder(byte[] plainData, byte[] deviceKeyHandle) {
            this.plainData = plainData;
            this.deviceKeyHandle = deviceKeyHandle;
        }

        @Override
        public EncryptionEncryptRequest build() {
            EncryptionEncryptRequest msg = new EncryptionEncryptRequest(this);
            msg.validate();
            return msg;
        }
    }

    public static EncryptionEncryptRequest fromJson(String data) {
        EncryptionEncryptRequest msg;

        try {
            msg = GsonHelper.fromJson(data, EncryptionEncryptRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final byte[] plainData, final byte[] deviceKeyHandle) {
        return new Builder(plainData, deviceKeyHandle);
    }

    public byte[] getDeviceKeyHandle() {
        return deviceKeyHandle;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.check("plainData is invalid", plainData != null && plainData.length > 0);
        ParcelHelper.check("deviceKeyHandle is invalid", deviceKeyHandle != null && deviceKeyHandle.length > 0);
    }
}
