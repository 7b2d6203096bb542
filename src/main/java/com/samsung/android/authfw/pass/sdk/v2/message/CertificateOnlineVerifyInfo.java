/*
 * Carries the input for an online certificate check: the p7SignedData bytes, an integer CA code,
 * an OCSP address and a free-form additional JSON string. Instances come either from newBuilder
 * followed by Builder.build or from fromJson, and both routes end in validate. An object returned
 * by either route therefore always has non-empty p7SignedData and a non-empty ocspAddress. toJson
 * and toString both serialize the whole object through the Gson instance from GsonHelper.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateOnlineVerifyInfo implements Message {

    private final String additionalDataJson;

    private final int caCode;

    private final String ocspAddress;

    private final byte[] p7SignedData;

    /**
     * Takes the builder's values as they are; the byte array is shared with the builder, not
     * copied.
     */
    private CertificateOnlineVerifyInfo(Builder builder) {
        this.p7SignedData = builder.p7SignedData;
        this.caCode = builder.caCode;
        this.ocspAddress = builder.ocspAddress;
        this.additionalDataJson = builder.additionalDataJson;
    }

    /**
     * Gson parse errors, plus NullPointerException and ClassCastException raised while parsing,
     * are rethrown as IllegalArgumentException. Malformed JSON and failed validation therefore
     * reach the caller as the same exception type.
     */
    public static CertificateOnlineVerifyInfo fromJson(String str) {
        CertificateOnlineVerifyInfo certificateOnlineVerifyInfo;
        try {
            certificateOnlineVerifyInfo = GsonHelper.fromJson(str, CertificateOnlineVerifyInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Applies the same checks as build, so a parsed document without usable p7SignedData or
        // ocspAddress is rejected here.
        certificateOnlineVerifyInfo.validate();
        return certificateOnlineVerifyInfo;
    }

    public static Builder newBuilder(byte[] p7SignedData, int caCode, String ocspAddress, String additionalDataJson) {
        return new Builder(p7SignedData, caCode, ocspAddress, additionalDataJson);
    }

    public String getAdditionalDataJson() {
        return this.additionalDataJson;
    }

    public int getCaCode() {
        return this.caCode;
    }

    public String getOcspAddress() {
        return this.ocspAddress;
    }

    /**
     * Returns the stored array itself, so a caller's writes to it change this object.
     */
    public byte[] getP7SignedData() {
        return this.p7SignedData;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        byte[] signedData = this.p7SignedData;
        Preconditions.checkArgument(signedData != null && signedData.length != 0, "p7SignedData is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.ocspAddress), "ocspAddress is invalid");
    }

    /**
     * Holds all four values fixed at construction; build is its only output and throws
     * IllegalArgumentException when validate fails.
     */
    public static final class Builder implements Message.Builder {

        private final String additionalDataJson;

        private final int caCode;

        private final String ocspAddress;

        private final byte[] p7SignedData;

        public Builder(byte[] p7SignedData, int caCode, String ocspAddress, String additionalDataJson) {
            this.p7SignedData = p7SignedData;
            this.caCode = caCode;
            this.ocspAddress = ocspAddress;
            this.additionalDataJson = additionalDataJson;
        }

        @Override
        public CertificateOnlineVerifyInfo build() {
            CertificateOnlineVerifyInfo request = new CertificateOnlineVerifyInfo(this);
            request.validate();
            return request;
        }
    }
}
