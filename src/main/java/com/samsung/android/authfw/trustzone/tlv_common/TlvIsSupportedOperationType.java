/*
 * Holds one 32-bit operation type as an element with tag 0x2905. Encoding writes it with
 * putUint32, and decoding reads the body as a little-endian int, so body bytes 01 00 00 00 give 1.
 * validate() rejects 0, but only the builder path calls it.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvIsSupportedOperationType implements Tlv {
    private final int isSupportedOperationType;

    private static final short sTag = 0x2905;

    private TlvIsSupportedOperationType(Builder builder) {
        this.isSupportedOperationType = Builder.extractIsSupportedOperationType(builder);
    }

    public TlvIsSupportedOperationType(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);
        // Reads exactly four bytes. A shorter body makes getInt throw BufferUnderflowException,
        // and any extra bytes are ignored.
        this.isSupportedOperationType = decoder.getUint32();
    }

    public static Builder newBuilder(int statusCode) {
        return new Builder(statusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint32(this.isSupportedOperationType);
        return encoder.encode();
    }

    public int getIsSupportedOperationType() {
        return this.isSupportedOperationType;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Any nonzero value passes, including negative ones.
        if (0 == this.isSupportedOperationType)
            throw new IllegalArgumentException("statusCode is null");
    }

    public static final class Builder {
        private final int isSupportedOperationType;

        private Builder(int isSupportedOperationType) {
            this.isSupportedOperationType = isSupportedOperationType;
        }

        public static int extractIsSupportedOperationType(Builder builder) {
            return builder.isSupportedOperationType;
        }

        public TlvIsSupportedOperationType build() {
            TlvIsSupportedOperationType ret = new TlvIsSupportedOperationType(this);
            ret.validate();
            return ret;
        }

    }
}
