/*
 * Holds a wrapped key as one TLV element under tag 0x2904, whose value is the raw key bytes. The
 * builder's build runs validate before returning, the byte[] constructor decodes an encoded
 * element through TlvDecoder without validating, and encode rebuilds that element with TlvEncoder.
 * toString keeps the bytes out of logs.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvWrappedKey implements Tlv {

    private static final short sTag = (short) 0x2904;

    private final byte[] wrappedKey;

    public static final class Builder {

        private final byte[] wrappedKey;

        private Builder(byte[] wrappedKey) {
            this.wrappedKey = wrappedKey;
        }

        public TlvWrappedKey build() {
            TlvWrappedKey tlv = new TlvWrappedKey(this);
            tlv.validate();
            return tlv;
        }
    }

    private TlvWrappedKey(Builder builder) {
        wrappedKey = builder.wrappedKey;
    }

    public TlvWrappedKey(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        wrappedKey = decoder.getValue();
    }

    public static Builder newBuilder(byte[] wrappedKey) {
        return new Builder(wrappedKey);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedKey);
        return encoder.encode();
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    @Override
    public void validate() {
        // Both null and zero-length keys fail, so a built instance always has at least one byte.
        if (wrappedKey == null || wrappedKey.length == 0) {
            throw new IllegalArgumentException("wrappedKey is invalid");
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
