/*
 * Holds one assertion string as a message with a final field. It is created with the Builder or
 * parsed from JSON, and written back with toJson through GsonHelper. Builder.build and fromJson
 * both call validate, which requires the assertion to be neither null nor empty. fromJson does not
 * use the Builder, so it validates after GsonHelper fills the field.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class FidoVerifyOperationRequest implements Message {
    private final String assertion;

    private FidoVerifyOperationRequest(Builder builder) {
        this.assertion = builder.assertion;
    }

    public static final class Builder implements Message.Builder {
        private final String assertion;

        public Builder(String assertion) {
            this.assertion = assertion;
        }

        @Override
        public FidoVerifyOperationRequest build() {
            FidoVerifyOperationRequest msg = new FidoVerifyOperationRequest(this);
            msg.validate();
            return msg;
        }
    }

    public static FidoVerifyOperationRequest fromJson(String data) {
        FidoVerifyOperationRequest msg;

        try {
            msg = GsonHelper.fromJson(data, FidoVerifyOperationRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final String assertion) {
        return new Builder(assertion);
    }

    public String getAssertion() {
        return assertion;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The assertion is placed in brackets, so an empty one shows as "[]" and a null one as
        // "[null]". TextUtils.isEmpty treats both of these alike.
        ParcelHelper.check("assertion is invalid [" + assertion + "]", !TextUtils.isEmpty(assertion));
    }
}
