/*
 * Holds the outcome of a certificate operation: the operation code, an integer error code and an
 * optional additional result string. validate accepts a code only if it appears in
 * CertificateRequest.OPERATION_LIST. This ties the set of valid response codes to the request
 * codes. fromJson and Builder.build both validate before returning.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateResponse implements Message {

    private final String additionalResult;

    private final String certificateCode;

    private final int errorCode;

    private CertificateResponse(Builder builder) {
        this.certificateCode = builder.certificateCode;
        this.errorCode = builder.errorCode;
        this.additionalResult = builder.additionalResult;
    }

    /**
     * Malformed JSON and the listed runtime errors during parsing become IllegalArgumentException.
     * A parsed response whose code is not in the list also fails.
     */
    public static CertificateResponse fromJson(String str) {
        CertificateResponse certificateResponse;
        try {
            certificateResponse = GsonHelper.fromJson(str, CertificateResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        certificateResponse.validate();
        return certificateResponse;
    }

    public String getAdditionalResult() {
        return this.additionalResult;
    }

    public String getCertificateCode() {
        return this.certificateCode;
    }

    public int getErrorCode() {
        return this.errorCode;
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
        Preconditions.checkArgument(CertificateRequest.OPERATION_LIST.contains(this.certificateCode), "certificationCode is invalid");
    }

    /**
     * Code and error code are fixed at construction, while additionalResult stays mutable until
     * build.
     */
    public static final class Builder implements Message.Builder {

        private final String certificateCode;

        private final int errorCode;

        /**
         * Stays null unless setAdditionalResult is called, so a response built without it
         * serializes with no result value.
         */
        private String additionalResult = null;

        private Builder(@CertificateRequest.CertificateOperation String certificateCode, int errorCode) {
            this.certificateCode = certificateCode;
            this.errorCode = errorCode;
        }

        @Override
        public CertificateResponse build() {
            CertificateResponse response = new CertificateResponse(this);
            response.validate();
            return response;
        }

        /**
         * Returns this so the call can be chained before build; calling it twice keeps the last
         * value.
         */
        public Builder setAdditionalResult(String additionalResult) {
            this.additionalResult = additionalResult;
            return this;
        }
    }
}
