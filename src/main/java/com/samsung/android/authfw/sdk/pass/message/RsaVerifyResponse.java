/*
 * Carries one boolean result as a message that converts to and from JSON through GsonHelper.
 * Instances come either from newBuilder(...).build() or from fromJson, and both paths end in
 * validate, which accepts every value here.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class RsaVerifyResponse implements Message {
    private final boolean result;

    public boolean getResult() { return this.result; }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // There is no precondition
    }

    /**
     * Wraps Gson parse failures and null-related errors as IllegalArgumentException, so callers
     * handle one exception type for bad input.
     */
    public static RsaVerifyResponse fromJson(String json) {
        RsaVerifyResponse response;

        try {
            response = GsonHelper.fromJson(json, RsaVerifyResponse.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Called after parsing so that JSON-built and Builder-built messages go through the same
        // checks.
        response.validate();

        return response;
    }

    public RsaVerifyResponse(Builder builder) {
        this.result = builder.result;
    }

    public static Builder newBuilder(boolean result) {
        return new Builder(result);
    }

    public final static class Builder implements Message.Builder {
        private final boolean result;

        public Builder(boolean result) {
            this.result = result;
        }

        public RsaVerifyResponse build() {
            RsaVerifyResponse response = new RsaVerifyResponse(this);
            response.validate();

            return response;
        }
    }
}
