/*
 * Returns one signature byte array as a JSON message. It is built either through the Builder or by
 * fromJson, and validate runs at the end of each path. toJson writes the field through
 * GsonHelper's Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class SignDiscChallengeResponse implements Message {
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
        final boolean precondition_resultSignature = signature != null && signature.length > 0;
        ParcelHelper.checkArgument("resultSignature is invalid", precondition_resultSignature);
    }

    public static SignDiscChallengeResponse fromJson(String json) {
        SignDiscChallengeResponse response;

        try {
            response = GsonHelper.fromJson(json, SignDiscChallengeResponse.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Runs after parsing because this path fills the field without going through build().
        response.validate();

        return response;
    }

    public SignDiscChallengeResponse(Builder builder) {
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

        public SignDiscChallengeResponse build() {
            SignDiscChallengeResponse response = new SignDiscChallengeResponse(this);
            response.validate();

            return response;
        }
    }
}
