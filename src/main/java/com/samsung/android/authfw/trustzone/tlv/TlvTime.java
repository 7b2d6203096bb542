/*
 * Wraps a timestamp as an opaque byte array in one TLV element under a fixed tag. An object comes
 * either from the builder or from an encoded element. The builder calls validate before returning,
 * so built objects always hold a non-empty array. The parsing constructor reads the value without
 * validating it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvTime implements Tlv {
    private static final short sTag = 10563;

    private final byte[] time;

    private TlvTime(Builder builder) {
        this.time = builder.time;
    }

    public TlvTime(byte[] value) {
        // Decoding uses the same tag that encode writes, so the output of encode can be read back
        // through this constructor.
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.time = decoder.getValue();
    }

    public static Builder newBuilder(byte[] time) {
        return new Builder(time);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(time);
        return encoder.encode();
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        // A zero-length array is rejected as well as null, so an element with an empty value fails
        // here.
        if (time == null || time.length == 0) {
            throw new IllegalArgumentException("time is invalid");
        }
    }

    public byte[] getTimestamp() {
        // Returns the stored array itself, not a copy.
        return time;
    }

    public static final class Builder {
        private final byte[] time;

        private Builder(byte[] time) {
            this.time = time;
        }

        public TlvTime build() {
            final TlvTime object = new TlvTime(this);
            object.validate();
            return object;
        }
    }
}
