/*
 * Wraps the supported flag as a byte array in one TLV element under tag 10502, following the same
 * pattern as TlvCertificate. The builder validates, the decoding constructor keeps the value
 * TlvDecoder returns without validating, and encode writes the array back under the same tag.
 */
package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvIsSupported implements Tlv {
    /**
     * The flag is stored as bytes rather than a boolean. Nothing here reads its content, so the
     * meaning of each byte is left to callers.
     */
    private final byte[] isSupported;
    private static final short sTag = 10502;

    public static final class Builder {
        private final byte[] isSupported;

        private Builder(byte[] isSupported) {
            this.isSupported = isSupported;
        }

        public TlvIsSupported build() {
            TlvIsSupported tlvIsSupported = new TlvIsSupported(this);
            tlvIsSupported.validate();
            return tlvIsSupported;
        }
    }

    private TlvIsSupported(Builder builder) {
        this.isSupported = builder.isSupported;
    }

    public TlvIsSupported(byte[] encoded) {
        this.isSupported = TlvDecoder.newDecoder(sTag, encoded).getValue();
    }

    public static Builder newBuilder(byte[] isSupported) {
        return new Builder(isSupported);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.isSupported).encode();
    }

    public byte[] getIsSupported() {
        return this.isSupported;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        byte[] isSupported = this.isSupported;
        // An empty array is refused just as null is, so a built element always carries at least
        // one byte.
        if (isSupported == null || isSupported.length == 0) {
            throw new IllegalArgumentException("isSupported is invalid");
        }
    }
}
