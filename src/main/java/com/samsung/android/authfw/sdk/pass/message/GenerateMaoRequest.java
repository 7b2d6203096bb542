/*
 * Defines a request with no fields: toJson gives an empty JSON object and fromJson accepts one, so
 * the message carries nothing beyond its type.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class GenerateMaoRequest implements Message {

    /**
     * The builder is taken only so that construction goes through Builder.build; it holds nothing
     * to copy.
     */
    private GenerateMaoRequest(Builder builder) {

    }

    public static GenerateMaoRequest.Builder newBuilder() {
        return new GenerateMaoRequest.Builder();
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public static GenerateMaoRequest fromJson(String json) {
        GenerateMaoRequest request;
        try {
            request = GsonHelper.fromJson(json, GenerateMaoRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        request.validate();
        return request;
    }

    /**
     * With no fields there is nothing to check. validate is kept so that build and fromJson follow
     * the same call pattern as the other messages.
     */
    @Override
    public void validate() {

    }

    public static final class Builder implements Message.Builder {
        public Builder() {
        }

        @Override
        public GenerateMaoRequest build() {
            GenerateMaoRequest request = new GenerateMaoRequest(this);
            request.validate();
            return request;
        }
    }
}
