/*
 * Stores a public key algorithm identifier as a TLV value, written with putUint32 and read with
 * getUint32. build accepts the value only if PublicKeyAlgorithm.contains accepts it, while
 * decoding reads the number without that check.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvPublicKeyAlgorithm implements Tlv {
    private static final short sTag = 0x2920;
    /**
     * Boxed so validate can test for null; getPublicKeyAlgorithm unboxes it into an int.
     */
    private final Integer publicKeyAlgorithm;

    private TlvPublicKeyAlgorithm(Builder builder) {
        this.publicKeyAlgorithm = builder.publicKeyAlgorithm;
    }

    public TlvPublicKeyAlgorithm(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.publicKeyAlgorithm = tlvDecoder.getUint32();
    }

    public static Builder newBuilder(int publicKeyAlgorithm) {
        return new Builder(publicKeyAlgorithm);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putUint32(this.publicKeyAlgorithm);

        return tlvEncoder.encode();
    }

    public int getPublicKeyAlgorithm() {
        return this.publicKeyAlgorithm;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.publicKeyAlgorithm == null) {
            throw new IllegalArgumentException("publicKeyAlgorithm is null");
        }
        // Any value that PublicKeyAlgorithm.contains rejects throws here, so the set of accepted
        // identifiers lives in that class, not in this one.
        if (!PublicKeyAlgorithm.contains(this.publicKeyAlgorithm)) {
            throw new IllegalArgumentException("publicKeyAlgorithm is invalid");
        }
    }

    public static final class Builder {
        private final Integer publicKeyAlgorithm;

        /**
         * Takes a primitive int, so a builder-made value is never null and only the contains check
         * can fail.
         */
        private Builder(int publicKeyAlgorithm) {
            this.publicKeyAlgorithm = publicKeyAlgorithm;
        }

        public TlvPublicKeyAlgorithm build() {
            TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm = new TlvPublicKeyAlgorithm(this);
            tlvPublicKeyAlgorithm.validate();
            return tlvPublicKeyAlgorithm;
        }
    }
}
