/*
 * Carries the reply to a data exchange key request: a wrapped data exchange key and an assertion
 * for it, both byte arrays. An object comes from newBuilder then build, or from fromJson. Both run
 * validate, which uses Checks.checkArgument to require each array to be non-null and non-empty.
 * Unlike the request's 32-byte challenge, no fixed length is demanded, so any size from one byte
 * up passes.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import text.Strings;

public class CreateDataExchangeKeyResponse implements Message {
    private final byte[] wrappedDataExchangeKey;
    private final byte[] dataExchangeKeyAssertion;

    public static final class Builder implements Message.Builder<CreateDataExchangeKeyResponse> {
        private final byte[] dataExchangeKeyAssertion;
        private final byte[] wrappedDataExchangeKey;

        /**
         * Both parameters are byte[], so a swapped newBuilder call compiles and also passes
         * validate, since both arrays face the same checks.
         */
        private Builder(byte[] wrappedDataExchangeKey, byte[] dataExchangeKeyAssertion) {
            this.wrappedDataExchangeKey = wrappedDataExchangeKey;
            this.dataExchangeKeyAssertion = dataExchangeKeyAssertion;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public CreateDataExchangeKeyResponse build() {
            CreateDataExchangeKeyResponse createDataExchangeKeyResponse = new CreateDataExchangeKeyResponse(this);
            createDataExchangeKeyResponse.validate();
            return createDataExchangeKeyResponse;
        }
    }

    private CreateDataExchangeKeyResponse(Builder builder) {
        this.wrappedDataExchangeKey = builder.wrappedDataExchangeKey;
        this.dataExchangeKeyAssertion = builder.dataExchangeKeyAssertion;
    }

    public static CreateDataExchangeKeyResponse fromJson(String json) {
        CreateDataExchangeKeyResponse createDataExchangeKeyResponse;
        try {
            // On failure, the fixed message below leaves out the JSON input as well as the cause.
            // CreateDataExchangeKeyRequest, by contrast, puts the JSON into its message.
            createDataExchangeKeyResponse = GsonHelper.fromJson(json, CreateDataExchangeKeyResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // The original parse exception is not chained as the cause.
            throw new IllegalArgumentException("CreateDataExchangeKeyResponse fromJson failed");
        }
        createDataExchangeKeyResponse.validate();
        return createDataExchangeKeyResponse;
    }

    public static Builder newBuilder(byte[] wrappedDataExchangeKey, byte[] dataExchangeKeyAssertion) {
        return new Builder(wrappedDataExchangeKey, dataExchangeKeyAssertion);
    }

    public byte[] getDataExchangeKeyAssertion() {
        return this.dataExchangeKeyAssertion;
    }

    public byte[] getWrappedDataExchangeKey() {
        return this.wrappedDataExchangeKey;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // Each null check comes before the message that reads the matching array's length, because
        // building that message dereferences the array.
        Checks.checkArgument("wrappedDataExchangeKey null", this.wrappedDataExchangeKey != null);
        StringBuilder wrappedKeyMessage = new StringBuilder("wrappedDataExchangeKey length is invalid: ");
        wrappedKeyMessage.append(this.wrappedDataExchangeKey.length);
        byte[] wrappedDataExchangeKey = this.wrappedDataExchangeKey;
        // A zero-length key is tested here and gives the message "wrappedDataExchangeKey length is
        // invalid: 0".
        Checks.checkArgument(wrappedKeyMessage.toString(), wrappedDataExchangeKey.length > 0);
        Checks.checkArgument("dataExchangeKeyAssertion null", this.dataExchangeKeyAssertion != null);
        StringBuilder assertionMessage = new StringBuilder("dataExchangeKeyAssertion length is invalid: ");
        assertionMessage.append(this.dataExchangeKeyAssertion.length);
        // The length is only bounded below, so an assertion of any size from one byte up is
        // accepted.
        Checks.checkArgument(assertionMessage.toString(), this.dataExchangeKeyAssertion.length > 0);
    }
}
