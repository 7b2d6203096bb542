/*
 * Carries a 16-bit algorithm identifier as a TLV element. validate accepts only values that
 * SignatureAlgorithm.contains recognises, so the builder cannot produce an unlisted identifier.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSignatureAlgorithm implements Tlv {
    private static final short sTag = (short) 0x2921;

    /**
     * Boxed so that validate can tell an absent value apart from any numeric code.
     */
    private final Short signatureAlgorithm;

    private TlvSignatureAlgorithm(Builder builder) {
        this.signatureAlgorithm = builder.signatureAlgorithm;
    }

    public TlvSignatureAlgorithm(byte[] stream) {
        // Read as an unsigned 16-bit value from the element body; it is not checked against
        // SignatureAlgorithm until validate runs.
        this.signatureAlgorithm = TlvDecoder.newDecoder(sTag, stream).getUint16();
    }

    public static Builder newBuilder(short signatureAlgorithm) {
        return new Builder(signatureAlgorithm);
    }

    @Override
    public byte[] encode() {
        // Written back as a two-byte unsigned value, the same width the decoder reads.
        return TlvEncoder.newEncoder(sTag).putUint16(this.signatureAlgorithm).encode();
    }

    public short getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Two failure messages: null fails before the membership test, and a non-null value
        // outside SignatureAlgorithm fails as invalid.
        if (this.signatureAlgorithm != null) {
            if (!SignatureAlgorithm.contains(this.signatureAlgorithm)) {
                throw new IllegalArgumentException("signatureAlgorithm is invalid");
            }
        } else {
            throw new IllegalArgumentException("signatureAlgorithm is null");
        }
    }


    public static final class Builder {
        private final Short signatureAlgorithm;

        /**
         * The primitive parameter is autoboxed, so a builder never holds null and only the
         * membership test can fail.
         */
        private Builder(short signatureAlgorithm) {
            this.signatureAlgorithm = signatureAlgorithm;
        }

        public TlvSignatureAlgorithm build() {
            TlvSignatureAlgorithm tlvSignatureAlgorithm = new TlvSignatureAlgorithm(this);
            tlvSignatureAlgorithm.validate();
            return tlvSignatureAlgorithm;
        }
    }
}
