/*
 * Response TLV holding a status code and, only on success, an is-supported element. Decoding,
 * encoding and validation all branch on the same status test. As a result, the optional element is
 * present exactly when the status is STATUS_COMMON_SUCCESS.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvIsSupportedOperationResponse implements Tlv {
    private static final short sTag = Tag.TAG_COMMON_IS_SUPPORTED_OPERATION_RESPONSE;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because it stays null for any response whose status is not success.
     */
    private TlvIsSupported tlvIsSupported;

    private TlvIsSupportedOperationResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvIsSupported = builder.tlvIsSupported;
    }

    /**
     * The status TLV must come first. The is-supported TLV is read only after a success status, so
     * for any other status the remaining bytes are not read and getTlvIsSupported returns null.
     */
    public TlvIsSupportedOperationResponse(byte[] array) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, array);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == StatusCode.STATUS_COMMON_SUCCESS) {
            this.tlvIsSupported = new TlvIsSupported(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // Follows the same rule as the decoder, so encoded and decoded forms agree. validate in
        // build ensures the element is set whenever the status is success.
        if (this.tlvStatusCode.getStatusCode() == StatusCode.STATUS_COMMON_SUCCESS) {
            encoder.putValue(this.tlvIsSupported.encode());
        }

        return encoder.encode();
    }

    public TlvIsSupported getTlvIsSupported() {
        return tlvIsSupported;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    public void validate() {

        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();

        // For a status other than success, a value set through the builder is allowed but never
        // encoded.
        if (this.tlvStatusCode.getStatusCode() == StatusCode.STATUS_COMMON_SUCCESS) {
            if (this.tlvIsSupported == null) {
                throw new IllegalArgumentException("tlvIsSupported is null");
            }
            this.tlvIsSupported.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvIsSupported tlvIsSupported;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvIsSupportedOperationResponse build() {
            TlvIsSupportedOperationResponse tlv = new TlvIsSupportedOperationResponse(this);
            tlv.validate();
            return tlv;
        }

        /**
         * Optional; it is needed only when the status passed to newBuilder is success, which build
         * checks.
         */
        public Builder setTlvIsSupported(TlvIsSupported val) {
            tlvIsSupported = val;
            return this;
        }
    }
}
