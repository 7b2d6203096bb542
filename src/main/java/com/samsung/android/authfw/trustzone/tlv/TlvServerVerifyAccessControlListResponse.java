/*
 * Wraps a single status code element as the only child of an outer TLV element; the array
 * constructor parses it from bytes, and a builder creates new instances, with build validating the
 * result.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvServerVerifyAccessControlListResponse implements Tlv {
    /**
     * Outer tag shared by decoding and encoding, so both sides agree on it.
     */
    private static final short sTag = 0x371C;

    private final TlvStatusCode tlvStatusCode;

    public TlvServerVerifyAccessControlListResponse(final byte[] tlv) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // Exactly one child is read, and the constructor does not call validate on it.
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
    }

    private TlvServerVerifyAccessControlListResponse(final Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
    }

    public static Builder newBuilder(final TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(this.tlvStatusCode.encode());

        return encoder.encode();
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
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }

        this.tlvStatusCode.validate();
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;

        private Builder(final TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Validation happens before the object is returned, so build never hands out a response
         * lacking a status code.
         */
        public TlvServerVerifyAccessControlListResponse build() {
            final TlvServerVerifyAccessControlListResponse tlv =
                new TlvServerVerifyAccessControlListResponse(this);

            tlv.validate();

            return tlv;
        }
    }
}
