/*
 * Carries a single byte under tag 0x2930, written with putByte and read back with getByte. The
 * field is a boxed Byte so validate can detect an unset value. newBuilder takes a primitive, so it
 * never supplies null.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoUviCounts implements Tlv {

    private static final short sTag = 0x2930;

    private final Byte fidoUviCounts;

    private TlvFidoUviCounts(Builder builder) {
        fidoUviCounts = builder.fidoUviCounts;
    }

    public TlvFidoUviCounts(byte[] prefixedValue) {
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        // The decoded byte is boxed into the field, and validate is not called on this path.
        fidoUviCounts = tlv.getByte();
    }

    public static Builder newBuilder(byte fidoUviCounts) {
        return new Builder(fidoUviCounts);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putByte(fidoUviCounts);
        return tlv.encode();
    }

    /**
     * Unboxes the stored value. A byte is signed in Java, so a wire value of 0xFF comes back as
     * -1.
     */
    public byte getFidoUviCounts() {
        return fidoUviCounts;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Only null is rejected, and every byte value from -128 to 127 passes.
        if (fidoUviCounts == null) {
            throw new IllegalArgumentException("fidoUviCounts is null");
        }
    }

    public static final class Builder {

        private final Byte fidoUviCounts;

        private Builder(Byte fidoUviCounts) {
            this.fidoUviCounts = fidoUviCounts;
        }

        public TlvFidoUviCounts build() {
            final TlvFidoUviCounts tlv = new TlvFidoUviCounts(this);
            tlv.validate();
            return tlv;
        }
    }
}
