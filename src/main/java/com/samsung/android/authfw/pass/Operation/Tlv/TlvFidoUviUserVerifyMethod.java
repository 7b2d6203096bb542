/*
 * Carries a 32-bit user-verify-method code under tag 0x2940, written with putUint32 and read with
 * getUint32. validate accepts the value only when UserVerifyMethod.contains recognises its low 16
 * bits. As with the other TLVs, only Builder.build applies that check, not the decoding
 * constructor.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoUviUserVerifyMethod implements Tlv {

    private static final short sTag = 0x2940;

    private final Integer fidoUviUserVerifyMethod;

    private TlvFidoUviUserVerifyMethod(Builder builder) {
        fidoUviUserVerifyMethod = builder.fidoUviUserVerifyMethod;
    }

    public TlvFidoUviUserVerifyMethod(byte[] prefixedValue) {
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        // The decoded number is boxed into the field, and it is not checked against
        // UserVerifyMethod on this path.
        fidoUviUserVerifyMethod = tlv.getUint32();
    }

    /**
     * Takes a primitive int, so a builder made here never holds null. The null branch in validate
     * matters only for other ways the field could be set.
     */
    public static Builder newBuilder(int fidoUviUserVerifyMethod) {
        return new Builder(fidoUviUserVerifyMethod);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putUint32(fidoUviUserVerifyMethod);
        return tlv.encode();
    }

    public int getFidoUviUserVerifyMethod() {
        // Unboxes the stored Integer, and returns the full 32-bit value that encode would write.
        return fidoUviUserVerifyMethod;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoUviUserVerifyMethod == null) {
            throw new IllegalArgumentException("fidoUviUserVerifyMethod is null");
        }
        // shortValue keeps only the low 16 bits, so the membership test ignores the upper half of
        // the stored int.
        if (!UserVerifyMethod.contains(fidoUviUserVerifyMethod.shortValue())) {
            throw new IllegalArgumentException("fidoUviUserVerifyMethod is invalid");
        }
    }

    public static final class Builder {

        private final Integer fidoUviUserVerifyMethod;

        private Builder(Integer fidoUviUserVerifyMethod) {
            this.fidoUviUserVerifyMethod = fidoUviUserVerifyMethod;
        }

        public TlvFidoUviUserVerifyMethod build() {
            final TlvFidoUviUserVerifyMethod tlv = new TlvFidoUviUserVerifyMethod(this);
            tlv.validate();
            return tlv;
        }
    }
}
