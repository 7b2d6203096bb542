/*
 * Carries a wrapped portrait AES key as a JSON message; build and fromJson each run validate,
 * which rejects a null or empty array before returning the object.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class StoreOcrResponse implements Message {

    private final byte[] wrappedPortraitAesKey;

    /**
     * Public, so an instance made here directly skips the non-empty check that build and fromJson
     * apply.
     */
    public StoreOcrResponse(Builder builder) {
        this.wrappedPortraitAesKey = builder.wrappedPortraitAesKey;
    }

    public static StoreOcrResponse fromJson(String data) {
        try {
            StoreOcrResponse obj = GsonHelper.fromJson(data, StoreOcrResponse.class);
            // Validation is inside the try, so a null parse result, which would throw
            // NullPointerException on this call, is rethrown as IllegalArgumentException.
            obj.validate();
            return obj;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(byte[] wrappedPortraitAesKey) {
        return new Builder(wrappedPortraitAesKey);
    }

    public byte[] getWrappedPortraitAesKey() {
        return wrappedPortraitAesKey;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The message says resultWrappedPortraitAesKey; an array of length 0 fails just as null
        // does.
        ParcelHelper.checkArgument("resultWrappedPortraitAesKey is invalid", wrappedPortraitAesKey != null && wrappedPortraitAesKey.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] wrappedPortraitAesKey;

        @Override
        public StoreOcrResponse build() {
            StoreOcrResponse obj = new StoreOcrResponse(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] wrappedPortraitAesKey) {
            this.wrappedPortraitAesKey = wrappedPortraitAesKey;
        }
    }
}
