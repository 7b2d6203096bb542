/*
 * Holds the result signature of a full signing request as a JSON message. The Builder and fromJson
 * both return an object only after calling validate on it, and toJson serializes it through
 * GsonHelper's Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignFullResponse implements Message {
    private final byte[] resultSignature;

    public byte[] getResultSignature() {
        return this.resultSignature;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        final boolean precondition_resultSignature = resultSignature != null && resultSignature.length > 0;
        ParcelHelper.checkArgument("resultSignature is invalid", precondition_resultSignature);
    }

    public static SignFullResponse fromJson(String json) {
        SignFullResponse response;

        try {
            response = GsonHelper.fromJson(json, SignFullResponse.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        response.validate();

        return response;
    }

    public SignFullResponse(Builder builder) {
        this.resultSignature = builder.resultSignature;
    }

    public static Builder newBuilder(byte[] resultSignature) {
        return new Builder(resultSignature);
    }

    public final static class Builder implements Message.Builder {
        private final byte[] resultSignature;

        /**
         * Keeps the given array by reference, with no copy made.
         */
        public Builder(byte[] resultSignature) {
            this.resultSignature = resultSignature;
        }

        public SignFullResponse build() {
            SignFullResponse response = new SignFullResponse(this);
            response.validate();

            return response;
        }
    }
}
