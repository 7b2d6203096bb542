/*
 * Holds the pre-recovery response: a challenge, a wrappedData blob and a list of certificate
 * strings, all required. The Builder collects the three values through newBuilder, and build()
 * validates the message before handing it out. fromJson parses with GsonHelper and applies the
 * same validate(), while toJson serializes the fields with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class KmxPreRecoverCredentialResponse implements Message {
    private final byte[] challenge;
    private final byte[] wrappedData;
    private final List<String> certificates;

    private KmxPreRecoverCredentialResponse(Builder builder) {
        this.challenge = builder.challenge;
        this.wrappedData = builder.wrappedData;
        this.certificates = builder.certificates;
    }

    public static KmxPreRecoverCredentialResponse.Builder newBuilder(byte[] challenge, byte[] wrappedData, List<String> certificates) {
        return new KmxPreRecoverCredentialResponse.Builder(challenge, wrappedData, certificates);
    }

    public List<String> getCertificates() {
        return certificates;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getWrappedData() {
        return wrappedData;
    }

    /**
     * challenge and wrappedData must be non-null and non-empty. The list must hold at least one
     * entry, and every entry must be a non-null, non-empty string. The loop stops at the first bad
     * entry and throws IllegalArgumentException, so ["cert", null] fails on index 1.
     */
    @Override
    public void validate() {
        ParcelHelper.checkArgument("challenge is invalid", (null != challenge) && (0 < challenge.length));
        ParcelHelper.checkArgument("wrappedData is invalid", (null != wrappedData) && (0 < wrappedData.length));

        if (null == certificates || 0 == certificates.size()) {
            throw new IllegalArgumentException("certificates is invalid");
        }

        for (String cert : certificates) {
            if (null == cert || 0 == cert.length()) {
                throw new IllegalArgumentException("cert is invalid");
            }
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Parse errors become IllegalArgumentException with the cause attached, and a parsed message
     * is validated before it is returned.
     */
    public static KmxPreRecoverCredentialResponse fromJson(String json) {
        KmxPreRecoverCredentialResponse message;
        try {
            message = GsonHelper.fromJson(json, KmxPreRecoverCredentialResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        message.validate();
        return message;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] challenge;
        private final byte[] wrappedData;
        private final List<String> certificates;

        /**
         * The arrays and the list are kept by reference, with no copy made.
         */
        private Builder(byte[] challenge, byte[] wrappedData, List<String> certificates) {
            this.challenge = challenge;
            this.wrappedData = wrappedData;
            this.certificates = certificates;
        }

        @Override
        public KmxPreRecoverCredentialResponse build() {
            KmxPreRecoverCredentialResponse message = new KmxPreRecoverCredentialResponse(this);
            message.validate();
            return message;
        }
    }

}
