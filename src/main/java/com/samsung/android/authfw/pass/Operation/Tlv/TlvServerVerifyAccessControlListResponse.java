/*
 * Wraps a single status code under its own tag, and decoding, encoding and validation all deal
 * with that one nested element.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvServerVerifyAccessControlListResponse implements Tlv {

    private static final short sTag = 14108;

    private final TlvStatusCode tlvStatusCode;

    private TlvServerVerifyAccessControlListResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
    }

    public TlvServerVerifyAccessControlListResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // Unlike the sign-up response, every status value is read the same way, and nothing
        // follows the status code.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // The null check comes first, so a missing status code gives a named message before the
        // code's own validate() runs.
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;

        /**
         * The constructor is private, so a Builder is obtained through newBuilder, and build()
         * always validates the result.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvServerVerifyAccessControlListResponse build() {
            TlvServerVerifyAccessControlListResponse tlv = new TlvServerVerifyAccessControlListResponse(this);
            tlv.validate();
            return tlv;
        }
    }
}
