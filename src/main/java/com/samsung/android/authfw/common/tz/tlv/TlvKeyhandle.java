/*
 * Holds a key handle as one TLV element under tag 0x2901, whose value is the raw handle bytes.
 * Instances come from the builder, whose build runs validate before returning, or from the byte[]
 * constructor, which decodes an encoded element with TlvDecoder. encode produces that same form
 * again with TlvEncoder, and toString never shows the bytes.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvKeyhandle implements Tlv {

    private static final short sTag = (short) 0x2901;

    private final byte[] keyhandle;

    public static final class Builder {

        private final byte[] keyhandle;

        private Builder(byte[] keyhandle) {
            this.keyhandle = keyhandle;
        }

        public TlvKeyhandle build() {
            TlvKeyhandle tlv = new TlvKeyhandle(this);
            tlv.validate();
            return tlv;
        }
    }

    private TlvKeyhandle(Builder builder) {
        keyhandle = builder.keyhandle;
    }

    /**
     * Takes the whole encoded element, tag included, not just its payload, and does not run
     * validate.
     */
    public TlvKeyhandle(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        keyhandle = decoder.getValue();
    }

    public static Builder newBuilder(byte[] keyhandle) {
        return new Builder(keyhandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(keyhandle);
        return encoder.encode();
    }

    public byte[] getKeyhandle() {
        return keyhandle;
    }

    @Override
    public void validate() {
        if (keyhandle == null || keyhandle.length == 0) {
            throw new IllegalArgumentException("Keyhandle is invalid");
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
