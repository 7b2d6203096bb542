/*
 * Carries the signature produced for a continuous signing request as a JSON message. The Builder
 * and fromJson both finish by calling validate on the new object before returning it, and toJson
 * writes the field through GsonHelper's Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignContinuousResponse implements Message {
    private final byte[] signature;

    public byte[] getSignature() {
        return this.signature;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        final boolean precondition_signature = signature != null && signature.length > 0;
        ParcelHelper.checkArgument("signature is invalid", precondition_signature);
    }

    public static SignContinuousResponse fromJson(String json) {
        SignContinuousResponse response;

        try {
            response = GsonHelper.fromJson(json, SignContinuousResponse.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        response.validate();

        return response;
    }

    /**
     * Takes the Builder's array reference as it is, with no copy.
     */
    public SignContinuousResponse(Builder builder) {
        this.signature = builder.signature;
    }

    public static Builder newBuilder(byte[] signature) {
        return new Builder(signature);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] signature;

        public Builder(byte[] signature) {
            this.signature = signature;
        }

        public SignContinuousResponse build() {
            SignContinuousResponse response = new SignContinuousResponse(this);
            response.validate();

            return response;
        }
    }
}
