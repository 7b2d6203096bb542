/*
 * Wraps a certificate as one TLV element under tag 10499. The builder path checks the bytes with
 * validate before handing out the object. The decoding constructor keeps whatever value TlvDecoder
 * returns for this tag and runs no check of its own. encode writes the bytes back under the same
 * tag.
 */
package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvCertificate implements Tlv {
    private static final short sTag = 10499;
    private final byte[] certificate;

    public static final class Builder {
        private final byte[] certificate;

        private Builder(byte[] certificate) {
            this.certificate = certificate;
        }

        public TlvCertificate build() {
            TlvCertificate tlvCertificate = new TlvCertificate(this);
            tlvCertificate.validate();
            return tlvCertificate;
        }
    }

    private TlvCertificate(Builder builder) {
        this.certificate = builder.certificate;
    }

    public TlvCertificate(byte[] encoded) {
        this.certificate = TlvDecoder.newDecoder(sTag, encoded).getValue();
    }

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.certificate).encode();
    }

    public byte[] getCertificate() {
        return this.certificate;
    }

    @Override
    public String toString() {
        // Returns fixed text so that logging an element never prints the certificate bytes.
        return "hidden field";
    }

    @Override
    public void validate() {
        byte[] certificate = this.certificate;
        // Both null and zero-length certificates are refused, and any non-empty array passes.
        if (certificate == null || certificate.length == 0) {
            throw new IllegalArgumentException("certificate is invalid");
        }
    }
}
