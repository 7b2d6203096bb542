/*
 * Wraps a single non-empty byte array of encrypted user keys for JSON transfer through GsonHelper.
 * The builder is private and is reached through newBuilder. build and fromJson both run validate
 * before returning an instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class GetEncryptedUserKeysResponse implements Message {

    private final byte[] encryptedUserKeys;

    private GetEncryptedUserKeysResponse(GetEncryptedUserKeysResponse.Builder builder) {
        this.encryptedUserKeys = builder.encryptedUserKeys;
    }

    public static GetEncryptedUserKeysResponse.Builder newBuilder(byte[] encryptedUserKeys) {
        return new GetEncryptedUserKeysResponse.Builder(encryptedUserKeys);
    }

    public byte[] getEncryptedUserKeys() {
        return encryptedUserKeys;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Gson bypasses the builder and sets the field itself, so validate is run again after parsing.
     * A parse error is reported with a fixed message.
     */
    public static GetEncryptedUserKeysResponse fromJson(String json) {
        GetEncryptedUserKeysResponse response;
        try {
            response = GsonHelper.fromJson(json, GetEncryptedUserKeysResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // The failure message keeps no cause.
            throw new IllegalArgumentException("GetEncryptedUserKeyResponse fromJson failed");
        }
        response.validate();
        return response;
    }

    @Override
    public void validate() {
        Checks.checkArgument("encryptedUserKeys null", encryptedUserKeys != null);
        // The length is part of the message, which is built before the call, so this line depends
        // on the null check before it stopping first. An empty array fails, reporting length 0.
        Checks.checkArgument("encryptedUserKeys length is invalid: " + encryptedUserKeys.length, encryptedUserKeys.length > 0);
    }

    public static final class Builder implements Message.Builder {

        private final byte[] encryptedUserKeys;

        private Builder(byte[] encryptedUserKeys) {
            this.encryptedUserKeys = encryptedUserKeys;
        }

        @Override
        public GetEncryptedUserKeysResponse build() {
            GetEncryptedUserKeysResponse response = new GetEncryptedUserKeysResponse(this);
            response.validate();
            return response;
        }
    }
}
