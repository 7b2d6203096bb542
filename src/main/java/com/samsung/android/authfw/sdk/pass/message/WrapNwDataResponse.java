/*
 * Carries one encrypted byte array as a message that converts to and from JSON through GsonHelper.
 * Instances come from fromJson, which parses and then validates, or from Builder.build, which
 * constructs and then validates. Both paths end in the same null-and-empty check on encryptedData.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class WrapNwDataResponse implements Message {
    private final byte[] encryptedData;

    public WrapNwDataResponse(Builder builder) {
        this.encryptedData = builder.encryptedData;
    }

    public static WrapNwDataResponse fromJson(String json) {
        WrapNwDataResponse response;
        try {
            response = GsonHelper.fromJson(json, WrapNwDataResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        response.validate();
        return response;
    }

    public static Builder newBuilder(byte[] encryptedData) {
        return new Builder(encryptedData);
    }

    public byte[] getEncryptedData() {
        return this.encryptedData;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // Passes ParcelHelper.check a message and a condition that is false for a null array or a
        // zero-length array.
        ParcelHelper.check("encryptedData is invalid", this.encryptedData != null && this.encryptedData.length > 0);
    }

    public static final class Builder implements Message.Builder {
        private final byte[] encryptedData;

        public Builder(byte[] encryptedData) {
            this.encryptedData = encryptedData;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public WrapNwDataResponse build() {
            WrapNwDataResponse response = new WrapNwDataResponse(this);
            response.validate();
            return response;
        }
    }
}
