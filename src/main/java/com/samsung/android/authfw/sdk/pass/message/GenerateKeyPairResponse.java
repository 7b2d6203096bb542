/*
 * Carries one non-empty byte array as a message that round-trips through JSON via GsonHelper. Both
 * ways in, the builder's build and fromJson, end by calling validate, so a returned instance has
 * passed the length check.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class GenerateKeyPairResponse implements Message {

    private final byte[] response;

    public GenerateKeyPairResponse(Builder builder) {
        this.response = builder.response;
    }

    public static GenerateKeyPairResponse.Builder newBuilder(byte[] response) {
        return new GenerateKeyPairResponse.Builder(response);
    }

    public byte[] getResponse() {
        return response;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Gson fills the field directly and does not go through the builder, so validate is called
     * here as well. Parse errors are wrapped in IllegalArgumentException with the cause kept.
     */
    public static GenerateKeyPairResponse fromJson(String json) {
        GenerateKeyPairResponse response;
        try {
            response = GsonHelper.fromJson(json, GenerateKeyPairResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        response.validate();
        return response;
    }

    @Override
    public void validate() {
        // A null or zero-length array, such as new byte[0], fails the check.
        ParcelHelper.check("response is invalid", response != null && response.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] response;

        public Builder(byte[] response) {
            this.response = response;
        }

        @Override
        public GenerateKeyPairResponse build() {
            GenerateKeyPairResponse response = new GenerateKeyPairResponse(this);
            response.validate();
            return response;
        }
    }
}
