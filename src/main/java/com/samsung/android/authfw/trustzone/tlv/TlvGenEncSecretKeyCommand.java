/*
 * Builds a command element under tag 0x3520 whose value is the encoding of one nested certificate
 * TLV. Instances come only from the Builder, because the sole constructor is private. build()
 * checks that the certificate is present and valid before returning it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGenEncSecretKeyCommand implements Tlv {

    /**
     * Tag value: 0x3520
     */
    private static final short sTag = 0x3520;

    private final TlvCertificate tlvPrtnrCertificate;

    private TlvGenEncSecretKeyCommand(Builder builder) {
        tlvPrtnrCertificate = builder.tlvPrtnrCertificate;
    }

    public static Builder newBuilder(TlvCertificate tlvPrtnrCertificate) {
        return new Builder(tlvPrtnrCertificate);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The certificate's full encoding becomes this element's value, nesting the certificate
        // one level down.
        encoder.putValue(tlvPrtnrCertificate.encode());
        return encoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvPrtnrCertificate == null) {
            throw new IllegalArgumentException("tlvPrtnrCertificate is null");
        }
        // Delegates to the certificate's own checks once the certificate is known to be non-null.
        tlvPrtnrCertificate.validate();
    }

    public static final class Builder {

        private final TlvCertificate tlvPrtnrCertificate;

        private Builder(TlvCertificate tlvPrtnrCertificate) {
            this.tlvPrtnrCertificate = tlvPrtnrCertificate;
        }

        public TlvGenEncSecretKeyCommand build() {
            TlvGenEncSecretKeyCommand tlvGenEncSecretKeyCommand = new TlvGenEncSecretKeyCommand(this);
            tlvGenEncSecretKeyCommand.validate();
            return tlvGenEncSecretKeyCommand;
        }
    }
}
