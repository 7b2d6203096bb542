/*
 * Returns random bytes as a message: a single array that must be non-null and non-empty. validate
 * checks it at the end of both build and fromJson, and GsonHelper does the JSON conversion.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class GetRandomNumberResponse implements Message {

    private final byte[] randomNumber;

    private GetRandomNumberResponse(Builder builder) {
        this.randomNumber = builder.randomNumber;
    }

    public static GetRandomNumberResponse.Builder newBuilder(byte[] randomNumber) {
        return new GetRandomNumberResponse.Builder(randomNumber);
    }

    /**
     * Gives back the stored array itself, so writing to it changes this message.
     */
    public byte[] getRandomNumber() {
        return randomNumber;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Parse failures are rethrown as IllegalArgumentException with the cause kept. A missing
     * randomNumber field leaves the array null, which validate then rejects.
     */
    public static GetRandomNumberResponse fromJson(String json) {
        GetRandomNumberResponse response;
        try {
            response = GsonHelper.fromJson(json, GetRandomNumberResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        response.validate();
        return response;
    }

    @Override
    public void validate() {
        ParcelHelper.check("randomNumber is invalid", randomNumber != null && randomNumber.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] randomNumber;

        public Builder(byte[] randomNumber) {
            this.randomNumber = randomNumber;
        }

        @Override
        public GetRandomNumberResponse build() {
            GetRandomNumberResponse response = new GetRandomNumberResponse(this);
            response.validate();
            return response;
        }
    }
}
