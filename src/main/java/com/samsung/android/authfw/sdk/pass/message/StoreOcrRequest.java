/*
 * Carries OCR data bytes as a JSON message. The constructor is private, so instances come only
 * from Builder.build or fromJson, and both run validate to reject a null or empty array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class StoreOcrRequest implements Message {

    private final byte[] ocrData;

    private StoreOcrRequest(Builder builder) {
        this.ocrData = builder.ocrData;
    }

    public static StoreOcrRequest fromJson(String data) {
        try {
            StoreOcrRequest obj = GsonHelper.fromJson(data, StoreOcrRequest.class);
            // Inside the try. Gson does not call the Builder constructor, so this is the only
            // check on parsed data, and a null parse result turns into IllegalArgumentException
            // here.
            obj.validate();
            return obj;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(byte[] ocrData) {
        return new Builder(ocrData);
    }

    public byte[] getOcrData() {
        return ocrData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.checkArgument("ocrData is invalid", ocrData != null && ocrData.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] ocrData;

        @Override
        public StoreOcrRequest build() {
            StoreOcrRequest obj = new StoreOcrRequest(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] ocrData) {
            // Stores the caller's array without copying; build validates it afterwards.
            this.ocrData = ocrData;
        }
    }
}
