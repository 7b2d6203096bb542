/*
 * Wraps a key handle byte array as an element with tag 0x2901, the element that
 * TlvSkpmProvisioningCommand nests as its body. Builder.build() constructs the object and then
 * validates it, rejecting a null or empty array. The decoding constructor copies every byte after
 * the 4-byte header and skips validation.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvKeyhandle implements Tlv {

    private final byte[] keyhandle;

    private static final short sTag = 0x2901;

    private TlvKeyhandle(Builder builder) {
        this.keyhandle = Builder.extractKeyhandle(builder);
    }

    public TlvKeyhandle(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);
        this.keyhandle = decoder.getValue();
    }

    /**
     * The array is stored as given, so later changes to it by the caller change what encode()
     * writes.
     */
    public static Builder newBuilder(byte[] keyHandle) {
        return new Builder(keyHandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.keyhandle);
        return encoder.encode();
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getKeyhandle() {
        return this.keyhandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == this.keyhandle || 0 >= this.keyhandle.length)
            throw new IllegalArgumentException("Keyhandle is invalid");
    }

    public static final class Builder {

        private final byte[] keyhandle;

        private Builder(byte[] keyhandle) {
            this.keyhandle = keyhandle;
        }

        public static byte[] extractKeyhandle(Builder builder) {
            return builder.keyhandle;
        }

        public TlvKeyhandle build() {
            TlvKeyhandle ret = new TlvKeyhandle(this);
            ret.validate();
            return ret;
        }
    }
}
