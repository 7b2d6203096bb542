/*
 * Models the response element with tag 0x3301: a status element first and, only when its status is
 * 0, a TlvIsSupported element after it. Decoding, encoding and validate() all branch on that
 * status in the same way, so a nonzero status yields a message with just the status element and a
 * null isSupported field. The builder takes the status up front and the isSupported element
 * through an optional setter, and build() then validates the pair.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvIsSupportedOperationResponse implements Tlv {
    private final TlvStatusCode tlvStatusCode;
    /**
     * Stays null after decoding a nonzero status, so callers of getTlvIsSupported() must check the
     * status first.
     */
    private TlvIsSupported tlvIsSupported;

    private static final short sTag = 0x3301;

    private TlvIsSupportedOperationResponse(Builder builder) {
        this.tlvStatusCode = Builder.extractTlvStatusCode(builder);
        this.tlvIsSupported = Builder.extractTlvIsSupported(builder);
    }

    public TlvIsSupportedOperationResponse(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);
        // Order matters: the status element is consumed first, which leaves the decoder positioned
        // at the isSupported element.
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        if (this.tlvStatusCode.getStatusCode() == 0x00) {
            this.tlvIsSupported = new TlvIsSupported(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(this.tlvStatusCode.encode());

        // Requires a non-null tlvIsSupported when the status is 0; objects from build() meet this
        // because validate() checks it.
        if (this.tlvStatusCode.getStatusCode() == 0x00) {
            encoder.putValue(this.tlvIsSupported.encode());
        }

        return encoder.encode();
    }

    public TlvIsSupported getTlvIsSupported() {
        return this.tlvIsSupported;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == this.tlvStatusCode)
            throw new IllegalArgumentException("tlvStatusCode is null");
        this.tlvStatusCode.validate();

        if (this.tlvStatusCode.getStatusCode() == 0x00) {
            if (null == this.tlvIsSupported)
                throw new IllegalArgumentException("tlvIsSupported is null");
            this.tlvIsSupported.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvIsSupported tlvIsSupported;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public static TlvIsSupported extractTlvIsSupported(Builder builder) {
            return builder.tlvIsSupported;
        }

        public static TlvStatusCode extractTlvStatusCode(Builder builder) {
            return builder.tlvStatusCode;
        }

        public TlvIsSupportedOperationResponse build() {
            TlvIsSupportedOperationResponse ret = new TlvIsSupportedOperationResponse(this);
            ret.validate();
            return ret;
        }

        public Builder setTlvIsSupported(TlvIsSupported tlvIsSupported) {
            this.tlvIsSupported = tlvIsSupported;
            return Builder.this;
        }
    }
}
