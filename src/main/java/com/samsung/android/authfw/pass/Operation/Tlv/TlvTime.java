/*
 * Holds a 64-bit time value as a TLV element, written and read as an unsigned 64-bit number.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvTime implements Tlv {
    private static final short sTag = (short) 0x2943;

    private final Long time;

    private TlvTime(Builder builder) {
        this.time = builder.time;
    }

    public TlvTime(byte[] stream) {
        // The decoded value is stored in a signed long, and validate puts no range on it.
        this.time = TlvDecoder.newDecoder(sTag, stream).getUint64();
    }

    public static Builder newBuilder(long time) {
        return new Builder(time);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putUint64(this.time).encode();
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Only presence is checked, so zero and negative values pass.
        if (this.time == null) {
            throw new IllegalArgumentException("time is null");
        }
    }

    public static final class Builder {
        private final Long time;

        /**
         * Takes a boxed value while newBuilder takes a primitive, so builders made through
         * newBuilder never hold null.
         */
        private Builder(Long time) {
            this.time = time;
        }

        public TlvTime build() {
            TlvTime tlvTime = new TlvTime(this);
            tlvTime.validate();
            return tlvTime;
        }
    }
}
