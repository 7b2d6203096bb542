/*
 * Describes a request made of a certificate list, a required wrapped autofill key and an optional
 * wrapped pass key, and converts it to and from JSON via GsonHelper. newBuilder takes the two
 * required parts, setWrappedPassKeySecretKey adds the optional one, and build then validates.
 * fromJson also validates after parsing. The pass key stays null when unset, and the getter
 * presents that as an empty Optional.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Optional;

public class GetEncryptedUserKeysRequest implements Message {

    private final List<byte[]> certificates;
    private final byte[] wrappedAutofillSecretKey;
    private final byte[] wrappedPassKeySecretKey;

    private GetEncryptedUserKeysRequest(GetEncryptedUserKeysRequest.Builder builder) {
        this.certificates = builder.certificates;
        this.wrappedAutofillSecretKey = builder.wrappedAutofillSecretKey;
        this.wrappedPassKeySecretKey = builder.wrappedPassKeySecretKey;
    }

    public static GetEncryptedUserKeysRequest.Builder newBuilder(List<byte[]> certificates, byte[] wrappedAutofillSecretKey) {
        return new GetEncryptedUserKeysRequest.Builder(certificates, wrappedAutofillSecretKey);
    }

    public List<byte[]> getCertificates() {
        return certificates;
    }

    public byte[] getWrappedAutofillSecretKey() {
        return wrappedAutofillSecretKey;
    }

    /**
     * Maps the stored null to Optional.empty. A key that was set comes back as the same array.
     */
    public Optional<byte[]> getWrappedPassKeySecretKey() {
        if (wrappedPassKeySecretKey == null) return Optional.empty();
        return Optional.of(wrappedPassKeySecretKey);
    }

    /**
     * Gson skips null fields by default, so an unset pass key is left out of the JSON instead of
     * being written as null.
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public static GetEncryptedUserKeysRequest fromJson(String json) {
        GetEncryptedUserKeysRequest request;
        try {
            request = GsonHelper.fromJson(json, GetEncryptedUserKeysRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // The message does not keep the original exception as cause.
            throw new IllegalArgumentException("GetEncryptedUserKeyRequest fromJson failed");
        }
        request.validate();
        return request;
    }

    @Override
    public void validate() {
        Checks.checkArgument("certificates is null", certificates != null);
        // Each message string is built before its check runs, so this line calls
        // certificates.size() even when the check passes. It relies on the null check above to
        // stop a null list first. A list holding one certificate fails reporting size 1; two or
        // more pass.
        Checks.checkArgument("certificates size is invalid: " + certificates.size(), certificates.size() >= 2);
        for (var iter : certificates) {
            Checks.checkArgument("one of certificates is null", iter != null);
            Checks.checkArgument("one of certificates length is invalid: " + iter.length, iter.length > 0);
        }
        Checks.checkArgument("wrappedAutofillSecretKey null", wrappedAutofillSecretKey != null);
        Checks.checkArgument("wrappedAutofillSecretKey length is invalid: " + wrappedAutofillSecretKey.length, wrappedAutofillSecretKey.length > 0);
        // The pass key may be absent, but when present it must not be empty: null passes and new
        // byte[0] fails.
        if (wrappedPassKeySecretKey != null) {
            Checks.checkArgument("wrappedPassKeySecretKey length is invalid: " + wrappedPassKeySecretKey.length, wrappedPassKeySecretKey.length > 0);
        }
    }

    public static final class Builder implements Message.Builder {

        private final List<byte[]> certificates;
        private final byte[] wrappedAutofillSecretKey;
        private byte[] wrappedPassKeySecretKey;

        /**
         * The private constructor means outside code starts a builder through newBuilder. The pass
         * key starts as null.
         */
        private Builder(List<byte[]> certificates, byte[] wrappedAutofillSecretKey) {
            this.certificates = certificates;
            this.wrappedAutofillSecretKey = wrappedAutofillSecretKey;
            this.wrappedPassKeySecretKey = null;
        }

        @Override
        public GetEncryptedUserKeysRequest build() {
            GetEncryptedUserKeysRequest request = new GetEncryptedUserKeysRequest(this);
            request.validate();
            return request;
        }

        public GetEncryptedUserKeysRequest.Builder setWrappedPassKeySecretKey(byte[] wrappedPassKeySecretKey) {
            this.wrappedPassKeySecretKey = wrappedPassKeySecretKey;
            return this;
        }
    }
}
