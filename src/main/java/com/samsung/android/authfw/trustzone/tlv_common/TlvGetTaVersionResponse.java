/*
 * Models a response element with tag 0x3303 that holds a status element and, when that status is
 * 0, a version element after it. The status decides the layout in all three paths: decoding reads
 * the version only for status 0, encoding writes it only for status 0, and validate() requires it
 * only then. A nonzero status therefore yields just the status element, and any version set on the
 * builder is left out of encode().
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvGetTaVersionResponse implements Tlv {
    /**
     * Not final because the decoding constructor assigns it only on status 0; otherwise it stays
     * null.
     */
    private TlvVersion tlvVersion;
    private final TlvStatusCode tlvStatusCode;

    private static final short sTag = 0x3303;

    private TlvGetTaVersionResponse(Builder builder) {
        this.tlvStatusCode = Builder.extractTlvStatusCode(builder);
        this.tlvVersion = Builder.extractTlvVersion(builder);
    }

    public TlvGetTaVersionResponse(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);

        // The status element must come first, and getTlv() consumes it so the next call starts at
        // the version element.
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        if (this.tlvStatusCode.getStatusCode() == 0x00) {
            this.tlvVersion = new TlvVersion(decoder.getTlv());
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

        if (this.tlvStatusCode.getStatusCode() == 0x00) {
            encoder.putValue(this.tlvVersion.encode());
        }

        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvVersion getTlvVersion() {
        return this.tlvVersion;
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
            if (null == this.tlvVersion)
                throw new IllegalArgumentException("tlvVersion is null");
            this.tlvVersion.validate();
        }
    }

    public static final class Builder {
        private TlvVersion tlvVersion;
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public static TlvStatusCode extractTlvStatusCode(Builder builder) {
            return builder.tlvStatusCode;
        }

        public static TlvVersion extractTlvVersion(Builder builder) {
            return builder.tlvVersion;
        }

        public TlvGetTaVersionResponse build() {
            TlvGetTaVersionResponse ret = new TlvGetTaVersionResponse(this);
            ret.validate();
            return ret;
        }

        /**
         * Calling this is optional, but build() throws IllegalArgumentException if the status is 0
         * and no version was set.
         */
        public Builder setTlvVersion(TlvVersion tlvVersion) {
            this.tlvVersion = tlvVersion;
            return Builder.this;
        }
    }
}
