/*
 * Carries the two byte arrays for a decrypt request: a device key handle PSK and an encrypted
 * passkey key handle. Instances come from newBuilder followed by Builder.build, or from fromJson,
 * and both paths run validate before returning the message. toJson writes the message with the
 * Gson instance from GsonHelper, and fromJson reads it back.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class DecryptPasskeyRequest implements Message {

    /**
     * Both arrays are stored as handed to newBuilder, not copied, and the getters return the same
     * arrays, so a caller that changes one afterwards changes the message without validate running
     * again.
     */
    private final byte[] deviceKeyHandlePsk;
    private final byte[] encryptedPasskeyKeyhandle;

    private DecryptPasskeyRequest(Builder builder) {
        this.deviceKeyHandlePsk = builder.deviceKeyHandlePsk;
        this.encryptedPasskeyKeyhandle = builder.encryptedPasskeyKeyhandle;
    }

    public static Builder newBuilder(byte[] deviceKeyHandlePsk, byte[] encryptedPasskeyKeyhandle) {
        return new Builder(deviceKeyHandlePsk, encryptedPasskeyKeyhandle);
    }

    /**
     * Parses jsonString and then checks the result; a JsonSyntaxException, JsonIOException,
     * ClassCastException or NullPointerException thrown while parsing is rethrown as
     * IllegalArgumentException with the original as cause.
     */
    public static DecryptPasskeyRequest fromJson(String jsonString) {
        DecryptPasskeyRequest message;
        try {
            message = GsonHelper.fromJson(jsonString, DecryptPasskeyRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Parsing does not go through the Builder, so the non-empty checks have to be applied here
        // as well.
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

    public byte[] getEncryptedPasskeyKeyhandle() {
        return encryptedPasskeyKeyhandle;
    }

    @Override
    public void validate() {
        // An array passes only when it is non-null and holds at least one byte, so a zero-length
        // array fails just as null does.
        ParcelHelper.checkArgument("deviceKeyHandlePsk is invalid", deviceKeyHandlePsk != null && deviceKeyHandlePsk.length > 0);
        ParcelHelper.checkArgument("encryptedPasskeyKeyhandle is invalid", encryptedPasskeyKeyhandle != null && encryptedPasskeyKeyhandle.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link DecryptPasskeyRequest} message.
     */
    public static final class Builder implements Message.Builder {

        private final byte[] deviceKeyHandlePsk;
        private final byte[] encryptedPasskeyKeyhandle;

        private Builder(byte[] deviceKeyHandlePsk, byte[] encryptedPasskeyKeyhandle) {
            this.deviceKeyHandlePsk = deviceKeyHandlePsk;
            this.encryptedPasskeyKeyhandle = encryptedPasskeyKeyhandle;
        }

        @Override
        public DecryptPasskeyRequest build() {
            // The constructor does no checking of its own, so validate runs right after it to keep
            // build from returning an unchecked message.
            DecryptPasskeyRequest message = new DecryptPasskeyRequest(this);
            message.validate();
            return message;
        }
    }
}
