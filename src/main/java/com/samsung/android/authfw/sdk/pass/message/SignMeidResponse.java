/*
 * Carries the MEID signature bytes as a JSON message, built through Builder or parsed with
 * fromJson, each of which runs validate to reject a null or empty array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignMeidResponse implements Message {

    private final byte[] meidSignature;

    /**
     * Public, so code can create an instance here without validate; only build and fromJson apply
     * the non-empty check.
     */
    public SignMeidResponse(Builder builder) {
        this.meidSignature = builder.meidSignature;
    }

    public static SignMeidResponse fromJson(String data) {
        try {
            SignMeidResponse obj = GsonHelper.fromJson(data, SignMeidResponse.class);
            // Inside the try, so a null parse result throws NullPointerException here and is
            // wrapped like a parse error.
            obj.validate();
            return obj;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(byte[] meidSignature) {
        return new Builder(meidSignature);
    }

    public byte[] getMeidSignature() {
        return meidSignature;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Fails for null and for new byte[0] alike; the message text uses the name
        // resultMeidSignature.
        ParcelHelper.checkArgument("resultMeidSignature is invalid", meidSignature != null && meidSignature.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] meidSignature;

        @Override
        public SignMeidResponse build() {
            SignMeidResponse obj = new SignMeidResponse(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] meidSignature) {
            this.meidSignature = meidSignature;
        }
    }
}
