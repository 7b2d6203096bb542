/*
 * Wraps a single byte array, dk, as a JSON-convertible message with a final field. Builder.build
 * and fromJson each end in validate, which accepts dk only when it is non-null and has at least
 * one byte. fromJson fills the field via GsonHelper instead of the Builder and so validates after
 * parsing, while toJson serializes through GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class EnsureCreateDeviceKeyResponse implements Message {
    private final byte[] dk;

    private EnsureCreateDeviceKeyResponse(Builder builder) {
        this.dk = builder.dk;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] dk;

        public Builder(byte[] dk) {
            this.dk = dk;
        }

        @Override
        public EnsureCreateDeviceKeyResponse build() {
            EnsureCreateDeviceKeyResponse msg = new EnsureCreateDeviceKeyResponse(this);
            msg.validate();
            return msg;
        }
    }

    public static EnsureCreateDeviceKeyResponse fromJson(String data) {
        EnsureCreateDeviceKeyResponse msg;

        try {
            msg = GsonHelper.fromJson(data, EnsureCreateDeviceKeyResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final byte[] dk) {
        return new Builder(dk);
    }

    public byte[] getDk() {
        return dk;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.check("dk is invalid", dk != null && dk.length > 0);
    }
}
