/*
 * Describes the inputs for issuing a certificate and converts them to and from JSON: algorithm,
 * reference number, auth code, CA code and address, a byte array and a certification token.
 * Instances come from Builder.build, reached through newBuilder or the Builder's public
 * constructor, or from fromJson. Each path runs validate before returning, so a returned instance
 * always has its five String fields non-empty.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateIssueInfo implements Message {

    /**
     * Unlike the builders of AuthenticationRequest and AuthenticationResult, this constructor is
     * public, so callers can skip newBuilder. All seven values are fixed there and there are no
     * setters.
     */
    public static final class Builder implements Message.Builder {

        private final String algorithm;
        private final String refNumber;
        private final String authCode;
        private final int caCode;
        private final String caAddress;
        private final byte[] magicCode;
        private final String certificationToken;

        public Builder(String algorithm, String refNumber, String authCode, int caCode,
                       String caAddress, byte[] magicCode, String certificationToken) {
            this.algorithm = algorithm;
            this.refNumber = refNumber;
            this.authCode = authCode;
            this.caCode = caCode;
            this.caAddress = caAddress;
            // The array is stored by reference, not copied. This builder, every instance built
            // from it and getMagicCode therefore share one array, and changes a caller makes to it
            // afterwards show up in those objects and in later toJson output.
            this.magicCode = magicCode;
            this.certificationToken = certificationToken;
        }

        @Override
        public CertificateIssueInfo build() {
            CertificateIssueInfo instance = new CertificateIssueInfo(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Algorithm
     */
    private final String algorithm;

    /**
     * RefNumber
     */
    private final String refNumber;

    /**
     * AuthCode
     */
    private final String authCode;

    /**
     * CACode
     */
    private final int caCode;

    /**
     * CAAddress
     */
    private final String caAddress;

    /**
     * MagicCode
     */
    private final byte[] magicCode;

    /**
     * CertificationToken
     */
    private final String certificationToken;

    public static CertificateIssueInfo.Builder newBuilder(String algorithm, String refNumber, String authCode, int caCode
            , String caAddress, byte[] magicCode, String certificationToken) {
        return new CertificateIssueInfo.Builder(algorithm, refNumber, authCode, caCode, caAddress, magicCode
                , certificationToken);
    }

    /**
     * JSON parse failures become IllegalArgumentException, the same exception validate raises for
     * an empty field, so callers catch one type.
     */
    public static CertificateIssueInfo fromJson(String json) {
        CertificateIssueInfo instance;
        try {
            instance = GsonHelper.fromJson(json, CertificateIssueInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private CertificateIssueInfo(CertificateIssueInfo.Builder builder) {
        this.algorithm = builder.algorithm;
        this.refNumber = builder.refNumber;
        this.authCode = builder.authCode;
        this.caCode = builder.caCode;
        this.caAddress = builder.caAddress;
        this.magicCode = builder.magicCode;
        this.certificationToken = builder.certificationToken;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getCaAddress() {
        return caAddress;
    }

    public int getCaCode() {
        return caCode;
    }

    public String getCertificationToken() {
        return certificationToken;
    }

    public byte[] getMagicCode() {
        return magicCode;
    }

    public String getRefNumber() {
        return refNumber;
    }

    @Override
    public String toJson() {
        Gson gson = GsonHelper.getGson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Only the five String fields are checked, and each is rejected when null or "". caCode
        // and magicCode are not checked, so a caCode of 0 or a null magicCode still passes.
        Preconditions.checkArgument(!TextUtils.isEmpty(algorithm), "algorithm is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(refNumber), "refNumber is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(authCode), "authCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(caAddress), "caAddress is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(certificationToken), "certificationToken is invalid");
    }
}
