/*
 * Builds the command that carries a single partner certificate and encodes it under the command's
 * outer tag. Instances come only from the Builder, which validates before returning, and there is
 * no decoding constructor.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGenEncSecretKeyCommand implements Tlv {
    private static final short sTag = (short) 0x3520;
    private final TlvCertificate tlvPrtnrCertificate;

    private TlvGenEncSecretKeyCommand(Builder builder) {
        tlvPrtnrCertificate = builder.tlvPrtnrCertificate;
    }

    public static Builder newBuilder(TlvCertificate tlvPrtnrCertificate) {
        return new Builder(tlvPrtnrCertificate);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvPrtnrCertificate.encode());

        return tlvEncoder.encode();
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
        tlvPrtnrCertificate.validate();
    }

    public static final class Builder {
        private final TlvCertificate tlvPrtnrCertificate;

        private Builder(TlvCertificate tlvPrtnrCertificate) {
            this.tlvPrtnrCertificate = tlvPrtnrCertificate;
        }

        /**
         * Throws IllegalArgumentException when the certificate is null, and otherwise lets the
         * certificate's own validate decide.
         */
        public TlvGenEncSecretKeyCommand build() {
            TlvGenEncSecretKeyCommand instance = new TlvGenEncSecretKeyCommand(this);
            instance.validate();
            return instance;
        }
    }
}
