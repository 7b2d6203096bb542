/*
 * Holds a single byte value as a tagged element, written with putByte and read back with getByte.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVerification implements Tlv {
    private static final short sTag = 10521;

    private final byte verification;

    private TlvVerification(Builder builder) {
        verification = builder.verification;
    }

    public static Builder newBuilder(byte verification) {
        return new Builder(verification);
    }

    /**
     * Reads the value as exactly one byte from an element whose tag must equal sTag.
     */
    public TlvVerification(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        verification = decoder.getByte();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putByte(verification);
        return encoder.encode();
    }

    /**
     * Empty, so every byte value from -128 to 127 is accepted.
     */
    @Override
    public void validate() {
    }

    public byte getVerification() {
        return verification;
    }

    public static final class Builder {
        private final byte verification;

        private Builder(byte verification) {
            this.verification = verification;
        }

        /**
         * Because validate is empty, build here never throws and just wraps the byte.
         */
        public TlvVerification build() {
            final TlvVerification obj = new TlvVerification(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
