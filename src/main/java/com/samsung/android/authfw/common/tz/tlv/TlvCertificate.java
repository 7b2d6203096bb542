/*
 * Holds a certificate as the raw value of a TLV with the certificate tag. The builder validates on
 * build, while the byte-array constructor decodes without validating.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvCertificate implements Tlv {
    private static final short sTag = Tag.TAG_COMMON_CERTIFICATE;
    private final byte[] certificate;

    private TlvCertificate(Builder builder) {
        this.certificate = builder.certificate;
    }

    /**
     * Checks the tag and length, then takes every remaining byte as the certificate. An empty
     * value is therefore accepted here, although build would reject it.
     */
    public TlvCertificate(byte[] array) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, array);
        this.certificate = decoder.getValue();
    }

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(certificate);
        return encoder.encode();
    }

    public byte[] getCertificate() {
        return certificate;
    }

    @Override
    public String toString() {
        // Keeps the certificate bytes out of any log or string output.
        return "hidden field";
    }

    public void validate() {
        if (this.certificate == null || this.certificate.length == 0) {
            throw new IllegalArgumentException("certificate is invalid");
        }
    }

    public static final class Builder {
        private final byte[] certificate;

        private Builder(byte[] certificate) {
            this.certificate = certificate;
        }

        public TlvCertificate build() {
            TlvCertificate tlv = new TlvCertificate(this);
            tlv.validate();
            return tlv;
        }
    }
}
