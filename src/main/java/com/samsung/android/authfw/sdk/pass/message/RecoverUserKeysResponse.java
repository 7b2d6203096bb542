/*
 * Returns a wrapped autofill secret key, which is required, and a wrapped pass key secret key,
 * which may be absent. The Builder takes the required key in its private constructor, reached
 * through newBuilder, and the optional one through setWrappedPassKeySecretKey, after which build()
 * runs validate(). fromJson fills the fields through GsonHelper and calls validate() itself.
 * getWrappedPassKeySecretKey reports an absent key as an empty Optional rather than null.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;

import text.Strings;

public class RecoverUserKeysResponse implements Message {
    private final byte[] wrappedAutofillSecretKey;
    private final byte[] wrappedPassKeySecretKey;

    private RecoverUserKeysResponse(Builder builder) {
        wrappedAutofillSecretKey = Builder.getWrappedAutofillSecretKey3(builder);
        wrappedPassKeySecretKey = Builder.getWrappedPassKeySecretKey3(builder);
    }

    public static RecoverUserKeysResponse fromJson(String data) {
        RecoverUserKeysResponse resp;
        try {
            resp = GsonHelper.fromJson(data, RecoverUserKeysResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            // The parse exception is replaced rather than chained, so the thrown
            // IllegalArgumentException carries only this message.
            throw new IllegalArgumentException("RecoverUserKeysResponse fromJson failed");
        }

        resp.validate();

        return resp;
    }

    /**
     * Only the required key is taken here; the optional pass key is added with
     * setWrappedPassKeySecretKey before build().
     */
    public static RecoverUserKeysResponse.Builder newBuilder(byte[] wrappedAutofillSecretKey)
    {
        return new RecoverUserKeysResponse.Builder(wrappedAutofillSecretKey);
    }

    public byte[] getWrappedAutofillSecretKey()
    {
        return wrappedAutofillSecretKey;
    }

    /**
     * Wraps the nullable field so callers must handle the absent case; a present key is held in
     * the Optional as the same array reference.
     */
    public Optional<byte[]> getWrappedPassKeySecretKey()
    {
        if (wrappedPassKeySecretKey == null)
        {
            return Optional.empty();
        }
        return Optional.of(wrappedPassKeySecretKey);
    }

    public static final class Builder implements Message.Builder {
        private final byte[] wrappedAutofillSecretKey;
        /**
         * Not final, unlike the required key, because it is set after construction and may stay
         * null.
         */
        private byte[] wrappedPassKeySecretKey;

        private Builder(byte[] wrappedAutofillSecretKey) {
            this.wrappedAutofillSecretKey = wrappedAutofillSecretKey;
        }

        /**
         * Returns this so the call can be chained before build(); passing null leaves the key
         * absent.
         */
        public Builder setWrappedPassKeySecretKey(byte[] wrappedPassKeySecretKey)
        {
            this.wrappedPassKeySecretKey = wrappedPassKeySecretKey;
            return this;
        }

        public static byte[] getWrappedAutofillSecretKey3(Builder builder) {
            return builder.wrappedAutofillSecretKey;
        }

        public static byte[] getWrappedPassKeySecretKey3(Builder builder) {
            return builder.wrappedPassKeySecretKey;
        }

        @Override
        public RecoverUserKeysResponse build() {
            RecoverUserKeysResponse resp = new RecoverUserKeysResponse(this);
            resp.validate();
            return resp;
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Checks.checkArgument("wrappedAutofillSecretKey null",wrappedAutofillSecretKey != null);
        Checks.checkArgument("wrappedAutofillSecretKey length is invalid: " + wrappedAutofillSecretKey.length, wrappedAutofillSecretKey.length > 0);
        // A missing pass key is allowed, but a present one must hold at least one byte, so an
        // empty array fails while null passes.
        if (wrappedPassKeySecretKey != null) {
            Checks.checkArgument("wrappedPassKeySecretKey length is invalid: " + wrappedPassKeySecretKey.length, wrappedPassKeySecretKey.length > 0);
        }
    }
}
