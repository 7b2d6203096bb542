/*
 * Carries the signature bytes from a signing call as a JSON message; build and fromJson both run
 * validate, which rejects a null or empty array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignResponse implements Message {

    private final byte[] signature;

    /**
     * Public, so an instance constructed directly skips validate.
     */
    public SignResponse(Builder builder) {
        this.signature = builder.signature;
    }

    public static SignResponse fromJson(String data) {
        SignResponse obj;
        try {
            // Only parsing is guarded here. validate runs after the try, so neither its failure
            // nor a null parse result is rewrapped as IllegalArgumentException.
            obj = GsonHelper.fromJson(data, SignResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        obj.validate();
        return obj;
    }

    public static Builder newBuilder(byte[] signature) {
        return new Builder(signature);
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The message names resultSignature; an array of length 0 fails just as null does.
        ParcelHelper.checkArgument("resultSignature is invalid", signature != null && signature.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] signature;

        @Override
        public SignResponse build() {
            SignResponse obj = new SignResponse(this);
            obj.validate();
            return obj;
        }

        public Builder(byte[] signature) {
            this.signature = signature;
        }
    }
}
