/*
 * Carries wrapped portrait data bytes as a JSON message; build and fromJson each run validate,
 * which rejects a null or empty array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class StorePortraitResponse implements Message {

    private final byte[] wrappedPortraitData;

    /**
     * Public, so direct construction bypasses the check that build and fromJson make.
     */
    public StorePortraitResponse(Builder builder) {
        this.wrappedPortraitData = builder.wrappedPortraitData;
    }

    public static StorePortraitResponse fromJson(String data) {
        try {
            StorePortraitResponse obj = GsonHelper.fromJson(data, StorePortraitResponse.class);
            // Inside the try, so a NullPointerException from a null parse result is wrapped as
            // IllegalArgumentException, like a Gson error.
            obj.validate();
            return obj;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(byte[] wrappedPortraitData) {
        return new Builder(wrappedPortraitData);
    }

    public byte[] getWrappedPortraitData() {
        return wrappedPortraitData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The message names resultWrappedPortraitData; new byte[0] fails just as null does.
        ParcelHelper.checkArgument("resultWrappedPortraitData is invalid", wrappedPortraitData != null && wrappedPortraitData.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] wrappedPortraitData;

        @Override
        public StorePortraitResponse build() {
            StorePortraitResponse obj = new StorePortraitResponse(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] wrappedPortraitData) {
            // Keeps the caller's array as is, so edits to it before or after build show through
            // getWrappedPortraitData.
            this.wrappedPortraitData = wrappedPortraitData;
        }
    }
}
