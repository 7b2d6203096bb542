/*
 * Wraps an algorithm identifier as opaque bytes in a TLV element; the code never interprets the
 * bytes, it only requires them to be non-empty on validate.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSignatureAlgorithm implements Tlv {

    private static final short sTag = (short) 10529; /* 0x2921 */
    private final byte[] signatureAlgorithm;

    private TlvSignatureAlgorithm(Builder builder) {
        this.signatureAlgorithm = builder.signatureAlgorithm;
    }

    /**
     * Decoding skips validate, so a zero-length value read from input is kept as it is.
     */
    public TlvSignatureAlgorithm(byte[] input) {
        this.signatureAlgorithm = TlvDecoder.newDecoder(TlvSignatureAlgorithm.sTag, input).getValue();
    }

    public static Builder newBuilder(byte[] signatureAlgorithm) {
        return new Builder(signatureAlgorithm);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        // Writes the same tag the constructor decodes, so encode followed by new
        // TlvSignatureAlgorithm(bytes) gives back equal content.
        return TlvEncoder.newEncoder(TlvSignatureAlgorithm.sTag).putValue(this.signatureAlgorithm).encode();
    }

    public byte[] getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        byte[] signatureAlgorithm = this.signatureAlgorithm;
        if (signatureAlgorithm == null || signatureAlgorithm.length == 0) {
            throw new IllegalArgumentException("signatureAlgorithm is invalid");
        }
    }

    public static final class Builder {
        private final byte[] signatureAlgorithm;

        private Builder(byte[] signatureAlgorithm) {
            this.signatureAlgorithm = signatureAlgorithm;
        }

        /**
         * A null or empty array given to newBuilder fails here with IllegalArgumentException
         * rather than at newBuilder.
         */
        public TlvSignatureAlgorithm build() {
            TlvSignatureAlgorithm algorithm = new TlvSignatureAlgorithm(this);
            algorithm.validate();
            return algorithm;
        }
    }
}
