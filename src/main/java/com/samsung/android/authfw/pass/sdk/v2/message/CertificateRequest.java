/*
 * Wraps a certificate operation request as an operation code plus an info string. validate checks
 * the code against the five CertificateOperation strings in OPERATION_LIST and requires a
 * non-empty info string. The Builder constructor is private, so outside callers use newBuilder and
 * then build, or fromJson. Both routes run validate. CertificateResponse validates its own code
 * against the same list.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

import java.util.ArrayList;

public class CertificateRequest implements Message {

    /**
     * Static, mutable and package-visible; CertificateResponse.validate reads it too, so any
     * change here changes what both classes accept.
     */
    static ArrayList<String> OPERATION_LIST = new ArrayList<>();

    static {
        OPERATION_LIST.add(CertificateOperation.CERTIFICATE_ISSUE);
        OPERATION_LIST.add(CertificateOperation.CERTIFICATE_RE_ISSUE);
        OPERATION_LIST.add(CertificateOperation.CERTIFICATE_REVOKE);
        OPERATION_LIST.add(CertificateOperation.CERTIFICATE_UPDATE);
        OPERATION_LIST.add(CertificateOperation.CERTIFICATE_ONLINE_VERIFY);
    }

    private final String certificateCode;

    private final String certificateInfo;

    private CertificateRequest(Builder builder) {
        this.certificateCode = builder.certificateCode;
        this.certificateInfo = builder.certificateInfo;
    }

    /**
     * Parse errors become IllegalArgumentException, and the parsed request must then pass
     * validate.
     */
    public static CertificateRequest fromJson(String str) {
        CertificateRequest certificateRequest;
        try {
            certificateRequest = GsonHelper.fromJson(str, CertificateRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        certificateRequest.validate();
        return certificateRequest;
    }

    public static Builder newBuilder(@CertificateOperation String certificateCode, String certificateInfo) {
        return new Builder(certificateCode, certificateInfo);
    }

    public String getCertificateCode() {
        return this.certificateCode;
    }

    public String getCertificateInfo() {
        return this.certificateInfo;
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
        // contains uses String.equals, so "certificate_issue" passes while "CERTIFICATE_ISSUE" or
        // null fails with "certificationCode is invalid". The code check runs before the info
        // check.
        Preconditions.checkArgument(OPERATION_LIST.contains(this.certificateCode), "certificationCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.certificateInfo), "certificateInfo is invalid");
    }

    public static final class Builder implements Message.Builder {
        private final String certificateCode;

        private final String certificateInfo;

        /**
         * Private, so this class's newBuilder is the only way to obtain a Builder.
         */
        private Builder(@CertificateOperation String certificateCode, String certificateInfo) {
            this.certificateCode = certificateCode;
            this.certificateInfo = certificateInfo;
        }

        @Override
        public CertificateRequest build() {
            CertificateRequest request = new CertificateRequest(this);
            request.validate();
            return request;
        }
    }

    /**
     * Annotation type used here only to hold the five accepted operation strings; OPERATION_LIST
     * copies exactly these values.
     */
    public @interface CertificateOperation {
        String CERTIFICATE_ISSUE = "certificate_issue";
        String CERTIFICATE_ONLINE_VERIFY = "certificate_online_verify";
        String CERTIFICATE_REVOKE = "certificate_revoke";
        String CERTIFICATE_RE_ISSUE = "certificate_re_issue";
        String CERTIFICATE_UPDATE = "certificate_update";
    }
}
