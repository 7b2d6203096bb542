/*
 * Asks for a random value of a given length, passed as one int and converted to and from JSON via
 * GsonHelper. build and fromJson both validate it.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class GetRandomNumberRequest implements Message {

    private final int length;

    private GetRandomNumberRequest(Builder builder) {
        this.length = builder.length;
    }

    public static GetRandomNumberRequest.Builder newBuilder(int length) {
        return new GetRandomNumberRequest.Builder(length);
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * A JSON object with no length field leaves the int at its default of 0, so parsing {} fails
     * validate instead of yielding a zero-length request.
     */
    public static GetRandomNumberRequest fromJson(String json) {
        GetRandomNumberRequest request;
        try {
            request = GsonHelper.fromJson(json, GetRandomNumberRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        request.validate();
        return request;
    }

    @Override
    public void validate() {
        // Zero and negative values such as -5 are rejected; 1 is the smallest value accepted.
        ParcelHelper.check("length is invalid", length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final int length;

        public Builder(int length) {
            this.length = length;
        }

        @Override
        public GetRandomNumberRequest build() {
            GetRandomNumberRequest request = new GetRandomNumberRequest(this);
            request.validate();
            return request;
        }
    }
}
