/*
 * Carries plainData bytes as a JSON message; build and fromJson each run validate, which rejects a
 * null or empty array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class UnwrapNwDataResponse implements Message {

    private final byte[] plainData;

    /**
     * Public, so an instance made here directly is not validated.
     */
    public UnwrapNwDataResponse(Builder builder) {
        this.plainData = builder.plainData;
    }

    public static UnwrapNwDataResponse fromJson(String data) {
        UnwrapNwDataResponse obj;
        try {
            // Only parsing is inside the try. validate runs after it, so neither its failure nor a
            // NullPointerException from a null parse result is rewrapped here.
            obj = GsonHelper.fromJson(data, UnwrapNwDataResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        obj.validate();
        return obj;
    }

    public static Builder newBuilder(byte[] plainData) {
        return new Builder(plainData);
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
        // Rejects null and new byte[0] alike; any length of one or more passes.
        ParcelHelper.checkArgument("plainData is invalid", plainData != null && plainData.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] plainData;

        @Override
        public UnwrapNwDataResponse build() {
            UnwrapNwDataResponse obj = new UnwrapNwDataResponse(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] plainData) {
            this.plainData = plainData;
        }
    }
}
