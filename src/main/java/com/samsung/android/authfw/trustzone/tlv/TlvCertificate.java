/*
 * Carries one certificate as a TLV element under tag 0x290D. The Builder wraps raw bytes and
 * checks them on build(). The byte[] constructor parses an encoded element and stores its value
 * without checking it. encode() writes the held bytes back under the same tag, so a built instance
 * survives an encode and decode round trip.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCertificate implements Tlv{
    private static final short sTag = 0x290D;

    private final byte[] certificate;

    private TlvCertificate(Builder builder) {
        this.certificate = builder.certificate;
    }

    public TlvCertificate(byte[] tlv) {
        this.certificate = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static final class Builder {
        private final byte[] certificate;
        private Builder(byte[] certificate) {
            this.certificate = certificate;
        }

        public TlvCertificate build() {
            TlvCertificate entity = new TlvCertificate(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }

    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(certificate);
        return builder.encode();
    }

    /**
     * Hands back the stored array itself, so later writes by the caller change this instance.
     */
    public byte[] getCertificate() {
        return certificate;
    }

    /**
     * Null and empty both throw; build() runs this check, but the parsing constructor does not.
     */
    public void validate() {
        if((null == certificate) || (0 == certificate.length)){
            throw new IllegalArgumentException("certificate is invalid");
        }
    }

    public String toString(){
        return "hidden field";
    }
}
