/*
 * Wraps a raw isSupported byte array as an element with tag 0x2906. Builder.build() creates the
 * object and runs validate(), which rejects a null or empty array. The decoding constructor copies
 * every byte after the 4-byte header and does not validate.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvIsSupported implements Tlv {
    private final byte[] isSupported;

    private static final short sTag = 0x2906;

    private TlvIsSupported(Builder builder) {
        this.isSupported = Builder.extractIsSupported(builder);
    }

    public TlvIsSupported(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);
        this.isSupported = decoder.getValue();
    }

    public static Builder newBuilder(byte[] isSupported) {
        return new Builder(isSupported);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.isSupported);
        return encoder.encode();
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in later encode()
     * calls.
     */
    public byte[] getIsSupported() {
        return this.isSupported;
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the bytes never appear when the object is printed.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == this.isSupported || 0 >= this.isSupported.length)
            throw new IllegalArgumentException("isSupported is invalid");
    }

    public static final class Builder {

        private final byte[] isSupported;

        private Builder(byte[] isSupported) {
            this.isSupported = isSupported;
        }

        public static byte[] extractIsSupported(Builder builder) {
            return builder.isSupported;
        }

        public TlvIsSupported build() {
            TlvIsSupported ret = new TlvIsSupported(this);
            ret.validate();
            return ret;
        }

    }
}
