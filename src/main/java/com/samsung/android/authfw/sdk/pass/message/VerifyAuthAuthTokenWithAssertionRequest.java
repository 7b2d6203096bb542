/*
 * Pairs an assertion with a continuousNonce, both byte arrays, as a JSON message converted through
 * GsonHelper. Construction goes through newBuilder(...).build() or fromJson, and each path calls
 * validate on the result, which requires both arrays to be non-null and non-empty. Unlike
 * VerifyAuthAuthTokenRequest, where continuousNonce is left unchecked, here it is required.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class VerifyAuthAuthTokenWithAssertionRequest implements Message {

    private byte[] assertion;
    private byte[] continuousNonce;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Checks run in field order, assertion first. An assertion of new byte[0] fails its condition
     * just as a null one would.
     */
    @Override
    public void validate() {
        ParcelHelper.check("assertion is invalid",
                this.assertion != null && this.assertion.length > 0);
        ParcelHelper.check("continuousNonce is invalid",
                this.continuousNonce != null && this.continuousNonce.length > 0);
    }

    /**
     * Parse failures of the listed kinds become IllegalArgumentException, while validation runs
     * after the try and is not wrapped.
     */
    public static VerifyAuthAuthTokenWithAssertionRequest fromJson(String json) {
        VerifyAuthAuthTokenWithAssertionRequest instance;
        try {
            instance = GsonHelper.fromJson(json, VerifyAuthAuthTokenWithAssertionRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private VerifyAuthAuthTokenWithAssertionRequest(Builder builder) {
        this.assertion = builder.assertion;
        this.continuousNonce = builder.continuousNonce;
    }

    public static Builder newBuilder(byte[] assertion, byte[] continuousNonce) {
        return new Builder(assertion, continuousNonce);
    }

    public static final class Builder implements Message.Builder {
        private byte[] assertion;
        private byte[] continuousNonce;

        private Builder(byte[] assertion, byte[] continuousNonce) {
            this.assertion = assertion;
            this.continuousNonce = continuousNonce;
        }

        @Override
        public VerifyAuthAuthTokenWithAssertionRequest build() {
            VerifyAuthAuthTokenWithAssertionRequest instance =
                    new VerifyAuthAuthTokenWithAssertionRequest(this);
            instance.validate();
            return instance;
        }

    }

    /**
     * Both getters return the held arrays directly.
     */
    public byte[] getAssertion() {
        return this.assertion;
    }

    public byte[] getContinuousNonce() {
        return this.continuousNonce;
    }

}
