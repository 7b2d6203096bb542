/*
 * Carries the signature bytes produced by an RSA signing call, built through Builder.build() or
 * parsed by fromJson, both of which run validate() to require a non-null, non-empty signature.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class RsaSignResponse implements Message {
    private final byte[] signature;

    /**
     * Public, so an instance created directly from a Builder skips validate().
     */
    public RsaSignResponse(Builder builder) {
        signature = Builder.getSignature7(builder);
    }

    public static RsaSignResponse fromJson(String data) {
        RsaSignResponse resp;
        try {
            // Bad JSON of the four caught kinds surfaces as IllegalArgumentException carrying the
            // original exception.
            resp = GsonHelper.fromJson(data, RsaSignResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        resp.validate();

        return resp;
    }

    public static RsaSignResponse.Builder newBuilder(byte[] signature)
    {
        return new RsaSignResponse.Builder(signature);
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] signature;

        public Builder(byte[] signature) {
            this.signature = signature;
        }

        public static byte[] getSignature7(Builder builder) {
            return builder.signature;
        }

        @Override
        public RsaSignResponse build() {
            RsaSignResponse resp = new RsaSignResponse(this);
            resp.validate();
            return resp;
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // A zero-length signature is treated exactly as null is.
        ParcelHelper.require("signature is invalid", signature != null && signature.length > 0);
    }

}
