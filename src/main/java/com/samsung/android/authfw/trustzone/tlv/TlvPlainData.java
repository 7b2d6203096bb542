/*
 * Wraps plain data bytes as a single TLV element under tag 0x2909 with a size cap, created through
 * a validating builder or decoded from bytes. clear zeroes the data together with the last encoder
 * and decoder the object used.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.Arrays;

public class TlvPlainData implements Tlv {
    private final byte[] plainData;

    private TlvPlainData(Builder builder) {
        // List Data
        plainData = builder.plainData;
    }

    public TlvPlainData(byte[] tlv) {
        decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        plainData = decoder.getValue();
    }

    public static Builder newBuilder(
            byte[] plainData
    ) {
        return new Builder(
                plainData
        );
    }

    @Override
    public void clear() {
        // Wipes the array in place, which affects every holder of the same reference, including
        // callers of getPlainData.
        if (plainData != null) {
            Arrays.fill(plainData, (byte) 0x0);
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
        // Stored in a field rather than a local so clear can reach it; a second encode replaces
        // it.
        encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
        encoder.putValue(plainData);
        return encoder.encode();
    }

    public byte[] getPlainData() {
        return plainData;
    }

    @Override
    public void validate() {
        if (plainData == null) {
            throw new IllegalArgumentException("plainData is null");
        }
        // The bound is exclusive: 10239 bytes pass and 10240 throw, and an empty array passes
        // since only null is rejected above.
        if (10240 <= plainData.length) {
            throw new IllegalArgumentException("plainData is invalid");
        }
    }

    public static final class Builder {
        private final byte[] plainData;

        private Builder(
                byte[] plainData
        ) {
            this.plainData = plainData;
        }

        public TlvPlainData build() {
            TlvPlainData object = new TlvPlainData(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = (short) 0x2909;
    private TlvEncoder encoder;
    private TlvDecoder decoder;
}
