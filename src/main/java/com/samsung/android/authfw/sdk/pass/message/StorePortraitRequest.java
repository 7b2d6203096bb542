/*
 * Carries encrypted portrait data as a string, together with an IV and a wrapped portrait AES key,
 * as a JSON message. The constructor is private, so Builder.build and fromJson are the only ways
 * in. Both run validate, which requires all three values to be non-empty.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class StorePortraitRequest implements Message {

    /**
     * Held as a String rather than bytes, so validate tests it with TextUtils.isEmpty and Gson
     * writes it as a JSON string.
     */
    private final String encryptedPortraitData;
    private final byte[] ivData;
    private final byte[] wrappedPortraitAesKey;

    private StorePortraitRequest(Builder builder) {
        this.encryptedPortraitData = builder.encryptedPortraitData;
        this.ivData = builder.ivData;
        this.wrappedPortraitAesKey = builder.wrappedPortraitAesKey;
    }

    public static StorePortraitRequest fromJson(String data) {
        try {
            StorePortraitRequest obj = GsonHelper.fromJson(data, StorePortraitRequest.class);
            // Inside the try, so a null parse result becomes IllegalArgumentException. Gson skips
            // the Builder constructor, so this is the only check on parsed data.
            obj.validate();
            return obj;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * ivData comes before wrappedPortraitAesKey here and in the Builder. Both are byte[], so
     * swapped arguments compile and pass validate if both are non-empty.
     */
    public static Builder newBuilder(
            String encryptedPortraitData,
            byte[] ivData,
            byte[] wrappedPortraitAesKey) {
        return new Builder(
                encryptedPortraitData,
                ivData,
                wrappedPortraitAesKey);
    }

    public String getEncryptedPortraitData() {
        return encryptedPortraitData;
    }

    public byte[] getIvData() {
        return ivData;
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
        // Checks run in a different order from the fields: the string first, then the key, then
        // the IV. Both null and "" fail the first check.
        ParcelHelper.checkArgument("encryptedPortraitData is invalid", !TextUtils.isEmpty(encryptedPortraitData));
        ParcelHelper.checkArgument("wrappedPortraitAesKey is invalid", wrappedPortraitAesKey != null && wrappedPortraitAesKey.length > 0);
        ParcelHelper.checkArgument("ivData is invalid", ivData != null && ivData.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final String encryptedPortraitData;
        private final byte[] ivData;
        private final byte[] wrappedPortraitAesKey;

        @Override
        public StorePortraitRequest build() {
            StorePortraitRequest obj = new StorePortraitRequest(this);
            obj.validate();
            return obj;
        }

        public Builder(
                String encryptedPortraitData,
                byte[] ivData,
                byte[] wrappedPortraitAesKey) {
            this.encryptedPortraitData = encryptedPortraitData;
            this.ivData = ivData;
            this.wrappedPortraitAesKey = wrappedPortraitAesKey;
        }
    }
}
