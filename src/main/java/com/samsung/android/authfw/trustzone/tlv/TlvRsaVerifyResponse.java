/*
 * Models the verify reply, whose only content is a status code nested under this element's tag.
 * Unlike the sign reply, nothing else is read or written, whatever the code is. Builder.build
 * validates the status before returning.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRsaVerifyResponse implements Tlv {
    // tag
    private static final short sTag = 14122;

    private final TlvStatusCode tlvStatusCode;

    private TlvRsaVerifyResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
    }

    /**
     * Parsing reads exactly one child and does not call validate.
     */
    public TlvRsaVerifyResponse(byte[] response) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, response);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public byte[] encode() {
        // Output is the outer tag wrapping the single encoded status code.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());

        return encoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        // Beyond the null check, all further checking is left to the status code's own validate.
        tlvStatusCode.validate();
    }

    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvRsaVerifyResponse build() {
            TlvRsaVerifyResponse object = new TlvRsaVerifyResponse(this);
            object.validate();
            return object;
        }
    }
}
