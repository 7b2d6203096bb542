/*
 * Carries the inputs for recovering a credential. encryptedPkek, encryptedPkekSignature, the
 * hsmVerificationCert string and wrappedData are required, and sakCert is optional. newBuilder
 * takes the four required values, setSakCert adds the optional one, and build() constructs and
 * validates the message. fromJson parses JSON through GsonHelper and applies the same validate(),
 * so both paths enforce identical rules. toJson serializes the fields with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class KmxRecoverCredentialRequest implements Message {
    private final byte[] encryptedPkek;
    private final byte[] encryptedPkekSignature;
    private final String hsmVerificationCert;
    private final byte[] wrappedData;
    private final String sakCert;

    private KmxRecoverCredentialRequest(Builder builder) {
        this.encryptedPkek = builder.encryptedPkek;
        this.encryptedPkekSignature = builder.encryptedPkekSignature;
        this.hsmVerificationCert = builder.hsmVerificationCert;
        this.wrappedData = builder.wrappedData;
        this.sakCert = builder.sakCert;
    }

    public static KmxRecoverCredentialRequest.Builder newBuilder(byte[] encryptedPkek, byte[] encryptedPkekSignature, String hsmVerificationCert, byte[] wrappedData) {
        return new Builder(encryptedPkek, encryptedPkekSignature, hsmVerificationCert, wrappedData);
    }

    public byte[] getEncryptedPkek() {
        return encryptedPkek;
    }

    public byte[] getEncryptedPkekSignature() {
        return encryptedPkekSignature;
    }

    public String getHsmVerificationCert() {
        return hsmVerificationCert;
    }

    public String getSakCert() {
        return sakCert;
    }

    public byte[] getWrappedData() {
        return wrappedData;
    }

    /**
     * The four required fields must be non-null and non-empty, checked in declaration order
     * through ParcelHelper.checkArgument. sakCert is optional: null is accepted, but a set value
     * must be non-empty, so setSakCert("") gives a false condition here.
     */
    @Override
    public void validate() {
        ParcelHelper.checkArgument("encryptedPkek is invalid", (null != encryptedPkek) && (0 < encryptedPkek.length));
        ParcelHelper.checkArgument("encryptedPkekSignature is invalid", (null != encryptedPkekSignature) && (0 < encryptedPkekSignature.length));
        ParcelHelper.checkArgument("hsmVerificationCert is invalid", (null != hsmVerificationCert) && (0 < hsmVerificationCert.length()));
        ParcelHelper.checkArgument("wrappedData is invalid", (null != wrappedData) && (0 < wrappedData.length));
        if (null != sakCert) {
            ParcelHelper.checkArgument("sakCert is invalid", (null != sakCert) && (0 < sakCert.length()));
        }
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Wraps Gson syntax and I/O errors, null failures and cast failures in
     * IllegalArgumentException with the cause kept, then validates the parsed message.
     */
    public static KmxRecoverCredentialRequest fromJson(String json) {
        KmxRecoverCredentialRequest message;
        try {
            message = GsonHelper.fromJson(json, KmxRecoverCredentialRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        message.validate();
        return message;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] encryptedPkek;
        private final byte[] encryptedPkekSignature;
        private final String hsmVerificationCert;
        private final byte[] wrappedData;
        /**
         * This field is not final, unlike the required ones, because setSakCert may assign it
         * after construction. It stays null if the setter is never called.
         */
        private String sakCert;

        private Builder(byte[] encryptedPkek, byte[] encryptedPkekSignature, String hsmVerificationCert, byte[] wrappedData) {
            this.encryptedPkek = encryptedPkek;
            this.encryptedPkekSignature = encryptedPkekSignature;
            this.hsmVerificationCert = hsmVerificationCert;
            this.wrappedData = wrappedData;
        }

        /**
         * Returns this builder so calls can chain. The value is checked only when build() runs.
         */
        public KmxRecoverCredentialRequest.Builder setSakCert(String sakCert) {
            this.sakCert = sakCert;
            return this;
        }

        @Override
        public KmxRecoverCredentialRequest build() {
            KmxRecoverCredentialRequest message = new KmxRecoverCredentialRequest(this);
            message.validate();
            return message;
        }
    }
}
