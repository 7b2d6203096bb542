/*
 * Carries a request to create an auth token whose only content is an assertion string. An object
 * comes from newBuilder then build, or from fromJson. Both paths run validate, which rejects a
 * null or empty assertion.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class CreateAuthTokenRequest implements Message {
    private final String assertion;

    public static final class Builder implements Message.Builder<CreateAuthTokenRequest> {
        private final String assertion;

        /**
         * Stores the assertion as given; checking waits until build calls validate.
         */
        private Builder(String assertion) {
            this.assertion = assertion;
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public CreateAuthTokenRequest build() {
            CreateAuthTokenRequest createAuthTokenRequest = new CreateAuthTokenRequest(this);
            createAuthTokenRequest.validate();
            return createAuthTokenRequest;
        }
    }

    private CreateAuthTokenRequest(Builder builder) {
        this.assertion = builder.assertion;
    }

    public static CreateAuthTokenRequest fromJson(String json) {
        CreateAuthTokenRequest createAuthTokenRequest;
        try {
            createAuthTokenRequest = GsonHelper.fromJson(json, CreateAuthTokenRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures are rethrown as IllegalArgumentException with the parse exception
            // kept as cause.
            throw new IllegalArgumentException(e);
        }
        createAuthTokenRequest.validate();
        return createAuthTokenRequest;
    }

    public static Builder newBuilder(String assertion) {
        return new Builder(assertion);
    }

    public String getAssertion() {
        return this.assertion;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // TextUtils.isEmpty treats both null and "" as empty, so both fail, while text of only
        // spaces passes. The message appends the assertion, which prints as "null" when it is
        // null.
        ParcelHelper.check("assertion is invalid : " + this.assertion, !TextUtils.isEmpty(this.assertion));
    }
}
