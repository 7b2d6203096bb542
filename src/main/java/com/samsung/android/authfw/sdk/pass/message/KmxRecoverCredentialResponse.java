/*
 * Wraps the single value returned by credential recovery, wrappedPkek, as a message that must hold
 * a non-null, non-empty array. It is made through newBuilder(wrappedPkek).build() or parsed by
 * fromJson, and each path calls validate() before returning. toJson serializes it through
 * GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class KmxRecoverCredentialResponse implements Message {
    private final byte[] wrappedPkek;

    private KmxRecoverCredentialResponse(Builder builder) {
        this.wrappedPkek = builder.wrappedPkek;
    }

    public static KmxRecoverCredentialResponse.Builder newBuilder(byte[] wrappedPkek) {
        return new Builder(wrappedPkek);

    }

    public byte[] getWrappedPkek() {
        return wrappedPkek;
    }

    @Override
    public void validate() {
        ParcelHelper.checkArgument("wrappedPkek is invalid", (null != wrappedPkek) && (0 < wrappedPkek.length));
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Parse failures are rethrown as IllegalArgumentException with the cause. validate() then runs
     * on the parsed message outside the try block, so any exception it raises passes through
     * unwrapped.
     */
    public static KmxRecoverCredentialResponse fromJson(String json) {
        KmxRecoverCredentialResponse message;
        try {
            message = GsonHelper.fromJson(json, KmxRecoverCredentialResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        message.validate();
        return message;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] wrappedPkek;

        private Builder(byte[] wrappedPkek) {
            this.wrappedPkek = wrappedPkek;
        }

        @Override
        public KmxRecoverCredentialResponse build() {
            KmxRecoverCredentialResponse message = new KmxRecoverCredentialResponse(this);
            message.validate();
            return message;
        }
    }
}
