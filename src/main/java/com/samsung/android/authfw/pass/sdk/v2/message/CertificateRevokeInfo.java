/*
 * Carries the input for revoking a certificate: the encoded X.509 certificate, an integer revoke
 * reason, a CA address, a magicCode byte array and a certification token. Objects come from
 * newBuilder with Builder.build or from fromJson, and both paths run validate before returning.
 * The certificate must be non-null, and caAddress and certificationToken must be non-empty. toJson
 * and toString produce the same Gson serialization of all five fields.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateRevokeInfo implements Message {
    private final String caAddress;

    private final String certificationToken;

    private final byte[] encodedX509Certificate;

    private final byte[] magicCode;

    private final int revokeReason;

    /**
     * Assigns builder values directly; both byte arrays are shared with the builder.
     */
    private CertificateRevokeInfo(Builder builder) {
        this.encodedX509Certificate = builder.encodedX509Certificate;
        this.revokeReason = builder.revokeReason;
        this.caAddress = builder.caAddress;
        this.magicCode = builder.magicCode;
        this.certificationToken = builder.certificationToken;
    }

    /**
     * Parse failures are rethrown as IllegalArgumentException, matching what validate throws.
     */
    public static CertificateRevokeInfo fromJson(String str) {
        CertificateRevokeInfo certificateRevokeInfo;
        try {
            certificateRevokeInfo = GsonHelper.fromJson(str, CertificateRevokeInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        certificateRevokeInfo.validate();
        return certificateRevokeInfo;
    }

    /**
     * Argument order is certificate, reason, CA address, magicCode, token. The two Strings sit
     * apart here but are adjacent in field order, so check positions when editing calls.
     */
    public static Builder newBuilder(byte[] encodedX509Certificate, int revokeReason, String caAddress, byte[] magicCode, String certificationToken) {
        return new CertificateRevokeInfo.Builder(encodedX509Certificate, revokeReason, caAddress, magicCode, certificationToken);
    }

    public String getCaAddress() {
        return this.caAddress;
    }

    public String getCertificationToken() {
        return this.certificationToken;
    }

    /**
     * Returns the stored array itself, so a caller's changes alter this object.
     */
    public byte[] getEncodedX509Certificate() {
        return this.encodedX509Certificate;
    }

    public byte[] getMagicCode() {
        return this.magicCode;
    }

    public int getRevokeReason() {
        return this.revokeReason;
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
        Preconditions.checkArgument(this.encodedX509Certificate != null, "encodedX509Certificate is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.caAddress), "caAddress is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.certificationToken), "certificationToken is invalid");
    }

    /**
     * Immutable after its public constructor; build is the single point where the rules above are
     * applied.
     */
    public static final class Builder implements Message.Builder {
        private final String caAddress;

        private final String certificationToken;

        private final byte[] encodedX509Certificate;

        private final byte[] magicCode;

        private final int revokeReason;

        public Builder(byte[] encodedX509Certificate, int revokeReason, String caAddress, byte[] magicCode, String certificationToken) {
            this.encodedX509Certificate = encodedX509Certificate;
            this.revokeReason = revokeReason;
            this.caAddress = caAddress;
            this.magicCode = magicCode;
            this.certificationToken = certificationToken;
        }

        @Override
        public CertificateRevokeInfo build() {
            CertificateRevokeInfo certificateRevokeInfo = new CertificateRevokeInfo(this);
            certificateRevokeInfo.validate();
            return certificateRevokeInfo;
        }
    }
}
