/*
 * Bundles three byte arrays, dkAccessToken, nonce and avt, as a message with final fields. It is
 * created through a Builder or parsed from JSON, and turned back into JSON with toJson via
 * GsonHelper. Builder.build and fromJson both call validate before returning, and validate tests
 * that each of the three arrays is non-null and non-empty. fromJson populates the fields through
 * GsonHelper without going through the Builder, which is why it validates on its own after
 * parsing.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EnsureCreateDeviceKeyRequest implements Message {
    private final byte[] dkAccessToken;
    private final byte[] nonce;
    private final byte[] avt;

    private EnsureCreateDeviceKeyRequest(Builder builder) {
        this.dkAccessToken = builder.dkAccessToken;
        this.nonce = builder.nonce;
        this.avt = builder.avt;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] dkAccessToken;
        private final byte[] nonce;
        private final byte[] avt;

        /**
         * Public, unlike the private builder constructors of the encryption messages, so new
         * Builder and newBuilder are interchangeable. All three arrays are required here, because
         * the builder has no setters.
         */
        public Builder(byte[] dkAccessToken, byte[] nonce, byte[] avt) {
            this.dkAccessToken = dkAccessToken;
            this.nonce = nonce;
            this.avt = avt;
        }

        @Override
        public EnsureCreateDeviceKeyRequest build() {
            EnsureCreateDeviceKeyRequest msg = new EnsureCreateDeviceKeyRequest(this);
            msg.validate();
            return msg;
        }
    }

    public static EnsureCreateDeviceKeyRequest fromJson(String data) {
        EnsureCreateDeviceKeyRequest msg;

        try {
            msg = GsonHelper.fromJson(data, EnsureCreateDeviceKeyRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final byte[] dkAccessToken,
                                     final byte[] nonce,
                                     final byte[] avt) {
        return new Builder(dkAccessToken, nonce, avt);
    }

    public byte[] getAvt() {
        return avt;
    }

    public byte[] getDkAccessToken() {
        return dkAccessToken;
    }

    public byte[] getNonce() {
        return nonce;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // The checks run in field order, dkAccessToken first, then nonce, then avt. For each
        // array, an empty array fails the same way a null one does.
        ParcelHelper.check("dkAccessToken is invalid", dkAccessToken != null && dkAccessToken.length > 0);
        ParcelHelper.check("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.check("avt is invalid", avt != null && avt.length > 0);
    }
}
