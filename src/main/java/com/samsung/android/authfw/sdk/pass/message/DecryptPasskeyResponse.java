/*
 * Holds the single wrapped passkey key handle of a decrypt response. It is built through
 * newBuilder and build or parsed with fromJson, and both paths call validate before returning.
 * toJson writes it with the shared Gson instance from GsonHelper.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class DecryptPasskeyResponse implements Message {

    /**
     * Kept as the same array given to the builder; getWrappedPasskeyKeyhandle returns that array
     * unchanged.
     */
    private final byte[] wrappedPasskeyKeyhandle;

    private DecryptPasskeyResponse(Builder builder) {
        this.wrappedPasskeyKeyhandle = builder.wrappedPasskeyKeyhandle;
    }

    public static Builder newBuilder(byte[] wrappedPasskeyKeyhandle) {
        return new Builder(wrappedPasskeyKeyhandle);
    }

    /**
     * Any of the four caught parse exceptions becomes an IllegalArgumentException, and validate
     * then rejects a missing or empty key handle.
     */
    public static DecryptPasskeyResponse fromJson(String jsonString) {
        DecryptPasskeyResponse message;
        try {
            message = GsonHelper.fromJson(jsonString, DecryptPasskeyResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        message.validate();
        return message;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public byte[] getWrappedPasskeyKeyhandle() {
        return wrappedPasskeyKeyhandle;
    }

    @Override
    public void validate() {
        // Fails for null and for a zero-length array alike.
        ParcelHelper.checkArgument("wrappedPasskeyKeyhandle is invalid", wrappedPasskeyKeyhandle != null && wrappedPasskeyKeyhandle.length > 0);
    }

    /**
     * This class consists exclusively to build a {@link DecryptPasskeyResponse} message.
     */
    public static final class Builder implements Message.Builder {

        private final byte[] wrappedPasskeyKeyhandle;

        private Builder(byte[] wrappedPasskeyKeyhandle) {
            this.wrappedPasskeyKeyhandle = wrappedPasskeyKeyhandle;
        }

        @Override
        public DecryptPasskeyResponse build() {
            // Validating after construction means build and fromJson enforce the same rule.
            DecryptPasskeyResponse message = new DecryptPasskeyResponse(this);
            message.validate();
            return message;
        }
    }
}
