/*
 * Holds a nonce byte array and a verification method string in final fields, as a message that can
 * be assembled with a Builder, parsed from JSON or written back to JSON through GsonHelper.
 * Builder.build and fromJson both finish by calling validate, which requires a non-empty nonce and
 * a non-empty verification method. fromJson fills the fields through GsonHelper instead of the
 * Builder, which is why it calls validate itself after parsing.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EncryptionCreateNonceRequest implements Message {
    private final byte[] nonce;
    private final String verificationMethod;

    private EncryptionCreateNonceRequest(Builder builder) {
        this.nonce = builder.nonce;
        this.verificationMethod = builder.verificationMethod;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] nonce;
        private final String verificationMethod;

        /**
         * Private, so newBuilder is the only way in, and both values must be supplied at once.
         */
        private Builder(byte[] nonce, String verificationMethod) {
            this.nonce = nonce;
            this.verificationMethod = verificationMethod;
        }

        @Override
        public EncryptionCreateNonceRequest build() {
            EncryptionCreateNonceRequest msg = new EncryptionCreateNonceRequest(this);
            msg.validate();
            return msg;
        }
    }

    public static EncryptionCreateNonceRequest fromJson(String data) {
        EncryptionCreateNonceRequest msg;

        try {
            msg = GsonHelper.fromJson(data, EncryptionCreateNonceRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final byte[] nonce, final String verificationMethod) {
        return new Builder(nonce, verificationMethod);
    }

    public byte[] getNonce() {
        return nonce;
    }

    public String getVerificationMethod() {
        return verificationMethod;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.check("nonce is invalid", nonce != null && nonce.length > 0);
        // The value is concatenated into the message, so a null method is reported as
        // "verificationMethod is invalid : null".
        ParcelHelper.check("verificationMethod is invalid : " + verificationMethod,
                !TextUtils.isEmpty(verificationMethod));
    }
}
