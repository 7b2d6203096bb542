/*
 * Holds the result of credential generation: wrappedPkek, encryptedPkek, pkekSignature and a list
 * of certificate strings, all of them required. Instances come either from newBuilder(...).build()
 * or from fromJson, and both routes end in validate(), so a returned message has passed its
 * checks. toJson turns the fields back into JSON through GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class KmxGenerateCredentialResponse implements Message {

    private final byte[] wrappedPkek;
    private final byte[] encryptedPkek;
    private final byte[] pkekSignature;
    private final List<String> certificates;

    private KmxGenerateCredentialResponse(Builder builder) {
        this.wrappedPkek = builder.wrappedPkek;
        this.encryptedPkek = builder.encryptedPkek;
        this.pkekSignature = builder.pkekSignature;
        this.certificates = builder.certificates;
    }

    public static KmxGenerateCredentialResponse.Builder newBuilder(byte[] wrappedPkek, byte[] encryptedPkek, byte[] pkekSignature, List<String> certificates) {
        return new Builder(wrappedPkek, encryptedPkek, pkekSignature, certificates);
    }

    public List<String> getCertificates() {
        return certificates;
    }

    public byte[] getEncryptedPeke() {
        return encryptedPkek;
    }

    public byte[] getPkekSignature() {
        return pkekSignature;
    }

    public byte[] getWrappedPkek() {
        return wrappedPkek;
    }

    /**
     * The three byte arrays must be non-null and non-empty, and they are checked through
     * ParcelHelper.checkArgument in field order. The certificate list is checked here directly: a
     * null or empty list throws IllegalArgumentException. So does the first null or empty entry,
     * so ["A", ""] fails on the second element.
     */
    @Override
    public void validate() {
        ParcelHelper.checkArgument("wrappedPkek is invalid", (null != wrappedPkek) && (0 < wrappedPkek.length));
        ParcelHelper.checkArgument("encryptedPkek is invalid", (null != encryptedPkek) && (0 < encryptedPkek.length));
        ParcelHelper.checkArgument("pkekSignature is invalid", (null != pkekSignature) && (0 < pkekSignature.length));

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
     * Wraps Gson parse errors and null or cast failures in IllegalArgumentException, keeping the
     * cause, then validates the parsed message.
     */
    public static KmxGenerateCredentialResponse fromJson(String json) {
        KmxGenerateCredentialResponse message;
        try {
            message = GsonHelper.fromJson(json, KmxGenerateCredentialResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        message.validate();
        return message;
    }

    public static final class Builder implements Message.Builder {

        private final byte[] wrappedPkek;
        private final byte[] encryptedPkek;
        private final byte[] pkekSignature;
        private final List<String> certificates;

        /**
         * Takes all four values at once because none is optional. The list is kept by reference,
         * so entries added after build() are not revalidated.
         */
        private Builder(byte[] wrappedPkek, byte[] encryptedPkek, byte[] pkekSignature, List<String> certificates) {
            this.wrappedPkek = wrappedPkek;
            this.encryptedPkek = encryptedPkek;
            this.pkekSignature = pkekSignature;
            this.certificates = certificates;
        }

        @Override
        public KmxGenerateCredentialResponse build() {
            KmxGenerateCredentialResponse message = new KmxGenerateCredentialResponse(this);
            message.validate();
            return message;
        }
    }
}
