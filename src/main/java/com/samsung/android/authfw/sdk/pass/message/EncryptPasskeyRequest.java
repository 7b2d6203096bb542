/*
 * Sends a device key handle PSK together with a wrapped passkey key handle for encryption.
 * EncryptPasskeyResponse carries back an encryptedPasskeyKeyhandle, the same field that
 * DecryptPasskeyRequest takes as input. Instances come from newBuilder then build, or from
 * fromJson, and each path calls validate on both arrays before returning. toJson serializes the
 * message through GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EncryptPasskeyRequest implements Message {

    /**
     * Both arrays are kept by reference, and the getters return the same instances.
     */
    private final byte[] deviceKeyHandlePsk;
    private final byte[] wrappedPasskeyKeyhandle;

    private EncryptPasskeyRequest(Builder builder) {
        this.deviceKeyHandlePsk = builder.deviceKeyHandlePsk;
        this.wrappedPasskeyKeyhandle = builder.wrappedPasskeyKeyhandle;
    }

    public static Builder newBuilder(byte[] deviceKeyHandlePsk, byte[] wrappedPasskeyKeyhandle) {
        return new Builder(deviceKeyHandlePsk, wrappedPasskeyKeyhandle);
    }

    public static EncryptPasskeyRequest fromJson(String jsonString) {
        EncryptPasskeyRequest message;
        try {
            // Any of the four caught parse exceptions is turned into an IllegalArgumentException
            // with the original as cause.
            message = GsonHelper.fromJson(jsonString, EncryptPasskeyRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // The parsed object does not pass through the Builder, so validate is needed here to
        // enforce the non-empty rule.
        message.validate();
        return message;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public byte[] getDeviceKeyHandlePsk() {
        return deviceKeyHandlePsk;
    }

    public byte[] getWrappedPasskeyKeyhandle() {
        return wrappedPasskeyKeyhandle;
    }

    @Override
    public void validate() {
        // Null and zero-length arrays both fail.
        ParcelHelper.checkArgument("deviceKeyHandlePsk is invalid", deviceKeyHandlePsk != null && deviceKeyHandlePsk.length > 0);
        ParcelHelper.checkArgument("wrappedPasskeyKeyhandle is invalid", wrappedPasskeyKeyhandle != null && wrappedPasskeyKeyhandle.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link EncryptPasskeyRequest} message.
     */
    public static final class Builder implements Message.Builder {

        private final byte[] deviceKeyHandlePsk;
        private final byte[] wrappedPasskeyKeyhandle;

        private Builder(byte[] deviceKeyHandlePsk, byte[] wrappedPasskeyKeyhandle) {
            this.deviceKeyHandlePsk = deviceKeyHandlePsk;
            this.wrappedPasskeyKeyhandle = wrappedPasskeyKeyhandle;
        }

        @Override
        public EncryptPasskeyRequest build() {
            // Checking right after construction keeps build from returning a message with a null
            // or empty array.
            EncryptPasskeyRequest message = new EncryptPasskeyRequest(this);
            message.validate();
            return message;
        }
    }
}
