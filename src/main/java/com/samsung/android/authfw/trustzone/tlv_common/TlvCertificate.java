/*
 * Wraps a certificate byte array as an element with tag 0x2903, which can be built from raw bytes
 * or parsed from an encoded array. Builder.build() constructs the object and then runs validate(),
 * which rejects a null or empty array. The decoding constructor instead takes every byte after the
 * 4-byte header as the certificate and does not validate.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvCertificate implements Tlv {
    private final byte[] certificate;

    private static final short sTag = 0x2903;

    private TlvCertificate(Builder builder) {
        this.certificate = Builder.extractCertificate(builder);
    }

    /**
     * Throws IllegalStateException from TlvDecoder if the tag is not 0x2903 or if the declared
     * length differs from the array length minus 4.
     */
    public TlvCertificate(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.certificate = decoder.getValue();
    }

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.certificate);
        return encoder.encode();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getCertificate() {
        return this.certificate;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == this.certificate || 0 >= this.certificate.length)
            throw new IllegalArgumentException("certificate is invalid");
    }

    public static final class Builder {
        private final byte[] certificate;

        private Builder(byte[] certificate) {
            this.certificate = certificate;
        }

        public static byte[] extractCertificate(Builder builder) {
            return builder.certificate;
        }

        public TlvCertificate build() {
            TlvCertificate ret = new TlvCertificate(this);
            ret.validate();
            return ret;
        }
    }
}
