/*
 * Packages the inputs of a decrypt operation in final fields: encrypted data, a device key handle,
 * a nonce, a verification method, an auth token and an optional list of certificates. The required
 * values go into newBuilder, and the certificate list is the one value set afterwards through
 * setCertificates. Builder.build and fromJson both end in validate. fromJson fills the fields via
 * GsonHelper and then validates, and toJson writes the same fields back out through GsonHelper's
 * Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class EncryptionDecryptRequest implements Message {
    private final byte[] encryptedData;
    private final byte[] deviceKeyHandle;
    private final byte[] nonce;
    private final String verificationMethod;
    private final byte[] authToken;
    /**
     * Null when setCertificates was never called. The list and its arrays are stored as given, not
     * copied, so later changes by the caller show through the getter.
     */
    private final List<byte[]> certificates;

    private EncryptionDecryptRequest(Builder builder) {
        this.encryptedData = builder.encryptedData;
        this.deviceKeyHandle = builder.deviceKeyHandle;
        this.nonce = builder.nonce;
        this.verificationMethod = builder.verificationMethod;
        this.authToken = builder.authToken;
        this.certificates = builder.certificates;
    }

    public static final class Builder implements Message.Builder {
        private final byte[] encryptedData;
        private final byte[] deviceKeyHandle;
        private final byte[] nonce;
        private final String verificationMethod;
        private final byte[] authToken;
        /**
         * Not final, unlike the other builder fields, because it is the one value assigned after
         * construction.
         */
        private List<byte[]> certificates;

        private Builder(byte[] encryptedData, byte[] deviceKeyHandle, byte[] nonce, String verificationMethod, byte[] authToken) {
            this.encryptedData = encryptedData;
            this.deviceKeyHandle = deviceKeyHandle;
            this.nonce = nonce;
            this.verificationMethod = verificationMethod;
            this.authToken = authToken;
        }

        /**
         * Optional, and returns this so it can be chained before build. A second call replaces the
         * first list rather than adding to it.
         */
        public Builder setCertificates(List<byte[]> certificates) {
            this.certificates = certificates;
            return this;
        }

        @Override
        public EncryptionDecryptRequest build() {
            EncryptionDecryptRequest msg = new EncryptionDecryptRequest(this);
            msg.validate();
            return msg;
        }
    }

    public static EncryptionDecryptRequest fromJson(String data) {
        EncryptionDecryptRequest msg;

        try {
            msg = GsonHelper.fromJson(data, EncryptionDecryptRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception) {
            throw new IllegalArgumentException(exception);
        }

        msg.validate();
        return msg;
    }

    public static Builder newBuilder(final byte[] encryptedData,
                                     final byte[] deviceKeyHandle,
                                     final byte[] nonce,
                                     final String verificationMethod,
                                     final byte[] authToken) {
        return new Builder(encryptedData, deviceKeyHandle, nonce, verificationMethod, authToken);
    }

    public byte[] getAuthToken() {
        return authToken;
    }

    public byte[] getDeviceKeyHandle() {
        return deviceKeyHandle;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public String getVerificationMethod() {
        return verificationMethod;
    }

    public List<byte[]> getcertificates() {
        return certificates;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Checks encryptedData, deviceKeyHandle, nonce and verificationMethod in that order, then
        // checks each certificate entry when a list is present.
        ParcelHelper.check("encryptedData is invalid", encryptedData != null && encryptedData.length > 0);
        ParcelHelper.check("deviceKeyHandle is invalid", deviceKeyHandle != null && deviceKeyHandle.length > 0);
        ParcelHelper.check("nonce is invalid", nonce != null && nonce.length > 0);
        ParcelHelper.check("verificationMethod is invalid : " + verificationMethod,
                !TextUtils.isEmpty(verificationMethod));

        // A null list is skipped, and an empty list passes with zero iterations. A list gives
        // check a false condition only when one of its entries is a null or zero-length array.
        if (certificates != null ) {
            for (int i = 0; i < certificates.size(); ++i) {
                // The index is formatted into the message, so a list whose second array is empty
                // is reported as "certificates[1] is invalid".
                ParcelHelper.check(String.format("certificates[%d] is invalid", i), certificates.get(i) != null && certificates.get(i).length > 0);
            }
        }
    }
}
