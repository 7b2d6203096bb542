/*
 * Wraps a certificate byte array as a TLV element under the fixed tag in sTag. It is built either
 * from raw bytes through Builder, which validates, or from an encoded element through the
 * byte-array constructor, which strips the 4-byte tag and length header via TlvDecoder. encode
 * writes the same tag back, so both directions share one tag constant.
 */
package com.samsung.android.authfw.sdk.pass.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvCertificate implements Tlv {
    private static final short sTag = 10509;
    private final byte[] certificate;

    public static final class Builder {
        private final byte[] certificate;

        private Builder(byte[] certificate) {
            this.certificate = certificate;
        }

        public TlvCertificate build() {
            TlvCertificate self = new TlvCertificate(this);
            self.validate();
            return self;
        }
    }

    private TlvCertificate(Builder builder) {
        this.certificate = builder.certificate;
    }

    /**
     * Throws IllegalStateException when the input is null or empty, or when its tag or length
     * header does not match. This path does not call validate.
     */
    public TlvCertificate(byte[] original) {
        this.certificate = TlvDecoder.newDecoder(TlvCertificate.sTag, original).getValue();
    }

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }

    @Override // com.samsung.android.authfw.sdk.pass.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.certificate).encode();
    }

    public byte[] getCertificate() {
        return this.certificate;
    }

    /**
     * Returns fixed text instead of the certificate bytes, so string conversion never exposes
     * them.
     */
    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.sdk.pass.tlv.Tlv
    public void validate() {
        byte[] certificate = this.certificate;
        if (certificate == null) {
            throw new IllegalArgumentException("certificate is null");
        } else if (certificate.length == 0) {
            throw new IllegalArgumentException("certificate is invalid");
        }
    }
}
