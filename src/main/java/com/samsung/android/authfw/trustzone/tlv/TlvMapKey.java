/*
 * Wraps a map key byte array as a single TLV element under tag 0x294B, created through a
 * validating builder or parsed from bytes. clear wipes the key material, and the encoder and
 * decoder are kept in fields so that clear can wipe their buffers too.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.Arrays;

public class TlvMapKey implements Tlv {
    private final byte[] mapKey;

    private TlvMapKey(Builder builder) {
        // List Data
        mapKey = builder.mapKey;
    }

    public TlvMapKey(byte[] tlv) {
        decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        mapKey = decoder.getValue();
    }

    public static Builder newBuilder(
            byte[] mapKey
    ) {
        return new Builder(
                mapKey
        );
    }

    /**
     * Zero-fills the stored array in place; it is the same array passed to newBuilder and returned
     * by getMapKey, so anyone holding it sees zeros afterwards.
     */
    @Override
    public void clear() {
        if (mapKey != null) {
            Arrays.fill(mapKey, (byte) 0x0);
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
        // Each call replaces the stored encoder, so clear only reaches the one from the latest
        // encode.
        encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
        encoder.putValue(mapKey);
        return encoder.encode();
    }
    
    public byte[] getMapKey() {
        return mapKey;
    }

    @Override
    public void validate() {
        if (mapKey == null) {
            throw new IllegalArgumentException("mapKey is null");
        }
        // Only a length of exactly 32 bytes passes; 31 or 33 both throw.
        if (32 != mapKey.length) {
            throw new IllegalArgumentException("mapKey is invalid");
        }
    }

    public static final class Builder {
        private final byte[] mapKey;

        private Builder(
                byte[] mapKey
        ) {
            this.mapKey = mapKey;
        }

        public TlvMapKey build() {
            TlvMapKey object = new TlvMapKey(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = (short) 0x294B;
    private TlvEncoder encoder;
    private TlvDecoder decoder;
}
