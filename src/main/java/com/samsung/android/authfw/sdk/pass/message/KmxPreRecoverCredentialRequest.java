/*
 * Represents a pre-recovery request that carries no data. With no fields, validate() has nothing
 * to check, and toJson/fromJson only pass an object without fields through GsonHelper. It still
 * follows the same builder and JSON pattern as the other messages, so callers can handle it the
 * same way.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class KmxPreRecoverCredentialRequest implements Message {

    private KmxPreRecoverCredentialRequest(Builder builder) {
    }

    public static KmxPreRecoverCredentialRequest.Builder newBuilder() {
        return new Builder();
    }    

    @Override
    public void validate() {
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Any Gson parse failure is rethrown as IllegalArgumentException with the original cause.
     */
    public static KmxPreRecoverCredentialRequest fromJson(String json) {
        KmxPreRecoverCredentialRequest message;
        try {
            message = GsonHelper.fromJson(json, KmxPreRecoverCredentialRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        message.validate();
        return message;
    }

    public static final class Builder implements Message.Builder {

        private Builder() {
        }

        @Override
        public KmxPreRecoverCredentialRequest build() {
            KmxPreRecoverCredentialRequest message = new KmxPreRecoverCredentialRequest(this);
            message.validate();
            return message;
        }
    }
}
