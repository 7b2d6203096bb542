/*
 * Holds a wrapped data exchange key and a block of encrypted user keys as the request message for
 * user-key recovery. Outside code gets instances only from Builder.build(), reached through
 * newBuilder because the Builder constructor is private, or from fromJson. Both paths run
 * validate(), which needs each array to be non-null and non-empty. toJson writes the two fields
 * with the shared Gson instance.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import text.Strings;

public class RecoverUserKeysRequest implements Message {
    private final byte[] wrappedDataExchangeKey;
    private final byte[] encryptedUserKeys;

    private RecoverUserKeysRequest(Builder builder) {
        wrappedDataExchangeKey = Builder.getWrappedDataExchangeKey3(builder);
        encryptedUserKeys = Builder.getEncryptedUserKeys3(builder);
    }

    public static RecoverUserKeysRequest fromJson(String data) {
        RecoverUserKeysRequest req;
        try {
            req = GsonHelper.fromJson(data, RecoverUserKeysRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            // Unlike most fromJson methods in this package, the caught exception is not chained.
            throw new IllegalArgumentException("RecoverUserKeysRequest fromJson failed");
        }

        // Gson sets the fields without calling the private constructor, so the same argument
        // checks that build() runs are applied here.
        req.validate();

        return req;
    }

    /**
     * Only returns a Builder; the arrays are stored as given and checked when build() runs.
     */
    public static RecoverUserKeysRequest.Builder newBuilder(byte[] wrappedDataExchangeKey, byte[] encryptedUserKeys)
    {
        return new RecoverUserKeysRequest.Builder(wrappedDataExchangeKey, encryptedUserKeys);
    }

    public byte[] getWrappedDataExchangeKey()
    {
        return wrappedDataExchangeKey;
    }

    public byte[] getEncryptedUserKeys()
    {
        return encryptedUserKeys;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] wrappedDataExchangeKey;
        private final byte[] encryptedUserKeys;

        /**
         * Private, so newBuilder is the only way for code outside this class to obtain a Builder.
         */
        private Builder(byte[] wrappedDataExchangeKey, byte[] encryptedUserKeys) {
            this.wrappedDataExchangeKey = wrappedDataExchangeKey;
            this.encryptedUserKeys = encryptedUserKeys;
        }

        public static byte[] getWrappedDataExchangeKey3(Builder builder) {
            return builder.wrappedDataExchangeKey;
        }

        public static byte[] getEncryptedUserKeys3(Builder builder) {
            return builder.encryptedUserKeys;
        }

        @Override
        public RecoverUserKeysRequest build() {
            RecoverUserKeysRequest req = new RecoverUserKeysRequest(this);
            req.validate();
            return req;
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Each null check comes before the matching length check because the length message reads
        // .length as soon as its string is built.
        Checks.checkArgument("wrappedDataExchangeKey null",wrappedDataExchangeKey != null);
        Checks.checkArgument("wrappedPassKeySecretKey length is invalid: " + wrappedDataExchangeKey.length, wrappedDataExchangeKey.length > 0);
        Checks.checkArgument("encryptedUserKeys null",encryptedUserKeys != null);
        Checks.checkArgument("encryptedUserKeys length is invalid: " + encryptedUserKeys.length, encryptedUserKeys.length > 0);
    }

}
