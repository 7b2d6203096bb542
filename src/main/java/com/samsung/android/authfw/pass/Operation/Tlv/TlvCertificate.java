/*
 * Holds one certificate as raw bytes wrapped in a single TLV under sTag. The byte constructor
 * strips the 4-byte header after TlvDecoder has checked the tag and length, and encode wraps the
 * bytes again with TlvEncoder.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvCertificate implements Tlv {
    private static final short sTag = (short) 10509;
    private final byte[] certificate;

    public static final class Builder {
        private final byte[] certificate;

        private Builder(byte[] certificate) {
            this.certificate = certificate;
        }

        public TlvCertificate build() {
            TlvCertificate instance = new TlvCertificate(this);
            // Only builder-made instances are validated here; decoded ones are not, so an empty
            // body decodes to a zero-length array.
            instance.validate();
            return instance;
        }
    }

    private TlvCertificate(Builder builder) {
        this.certificate = builder.certificate;
    }

    public TlvCertificate(byte[] value) {
        this.certificate = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.certificate);
        return encoder.encode();
    }

    public byte[] getCertificate() {
        // Returns the stored array itself, which is either the one passed to newBuilder or the
        // copy made by the decoder.
        return this.certificate;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.certificate == null || this.certificate.length == 0) {
            throw new IllegalArgumentException("certificate is invalid");
        }
    }
}
