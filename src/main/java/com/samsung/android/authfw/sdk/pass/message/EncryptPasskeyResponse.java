/*
 * Holds the encrypted passkey key handle of an encrypt response; a field of the same name and type
 * is what DecryptPasskeyRequest takes. It is built through newBuilder and build or parsed with
 * fromJson, validated on both paths, and serialized by toJson with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EncryptPasskeyResponse implements Message {

    /**
     * Stored as the caller's array, not a copy, and returned as is by
     * getEncryptedPasskeyKeyhandle.
     */
    private final byte[] encryptedPasskeyKeyhandle;

    private EncryptPasskeyResponse(Builder builder) {
        this.encryptedPasskeyKeyhandle = builder.encryptedPasskeyKeyhandle;
    }

    public static Builder newBuilder(byte[] encryptedPasskeyKeyhandle) {
        return new Builder(encryptedPasskeyKeyhandle);
    }

    public static EncryptPasskeyResponse fromJson(String jsonString) {
        EncryptPasskeyResponse message;
        try {
            // The four caught parse failure types are mapped to IllegalArgumentException.
            message = GsonHelper.fromJson(jsonString, EncryptPasskeyResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Runs the same check as build, since Gson does not use the Builder.
        message.validate();
        return message;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public byte[] getEncryptedPasskeyKeyhandle() {
        return encryptedPasskeyKeyhandle;
    }

    @Override
    public void validate() {
        // Refuses both null and empty arrays.
        ParcelHelper.checkArgument("encryptedPasskeyKeyhandle is invalid", encryptedPasskeyKeyhandle != null && encryptedPasskeyKeyhandle.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link EncryptPasskeyResponse} message.
     */
    public static final class Builder implements Message.Builder {

        private final byte[] encryptedPasskeyKeyhandle;

        private Builder(byte[] encryptedPasskeyKeyhandle) {
            this.encryptedPasskeyKeyhandle = encryptedPasskeyKeyhandle;
        }

        @Override
        public EncryptPasskeyResponse build() {
            EncryptPasskeyResponse message = new EncryptPasskeyResponse(this);
            message.validate();
            return message;
        }
    }
}
