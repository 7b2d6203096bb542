/*
 * Wraps a map value byte array as a single TLV element under tag 0x294C, created through a
 * validating builder or parsed from bytes; clear wipes the value along with any encoder or decoder
 * the object kept.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.Arrays;

public class TlvMapValue implements Tlv {
    private final byte[] mapValue;

    private TlvMapValue(Builder builder) {
        // List Data
        mapValue = builder.mapValue;
    }

    public TlvMapValue(byte[] tlv) {
        decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        mapValue = decoder.getValue();
    }

    public static Builder newBuilder(
            byte[] mapValue
    ) {
        return new Builder(
                mapValue
        );
    }

    @Override
    public void clear() {
        // Zeroes the same array held by whoever passed it to newBuilder or got it from
        // getMapValue. The decoder is set only by the byte-array constructor and the encoder only
        // after encode, which is why both have null checks.
        if (mapValue != null) {
            Arrays.fill(mapValue, (byte) 0x0);
        }
        if (encoder != null) {
            encoder.clear();
        }
        if (decoder != null) {
            decoder.clear();
        }
    }

    @Override
    public byte[] encode() {
        encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
        encoder.putValue(mapValue);
        return encoder.encode();
    }

    public byte[] getMapValue() {
        return mapValue;
    }

    @Override
    public void validate() {
        if (mapValue == null) {
            throw new IllegalArgumentException("mapValue is null");
        }
        // Any non-empty length passes, unlike the fixed 32 bytes a map key needs; a zero-length
        // value throws.
        if (0 == mapValue.length) {
            throw new IllegalArgumentException("mapValue is invalid");
        }
    }

    public static final class Builder {
        private final byte[] mapValue;

        private Builder(
                byte[] mapValue
        ) {
            this.mapValue = mapValue;
        }

        public TlvMapValue build() {
            TlvMapValue object = new TlvMapValue(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = (short) 0x294C;
    private TlvEncoder encoder;
    private TlvDecoder decoder;
}
