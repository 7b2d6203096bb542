/*
 * Models a verify response as a TLV element tagged 14090, with a status code child followed by a
 * verification child that exists only when the status code is 0. Decoding, encoding and validate
 * share that rule: status 0 yields two children, and any other status yields the status element
 * alone. The Builder validates in build, whereas the byte-array constructor decodes without
 * validating.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyResponse implements Tlv {
    private static final short sTag = (short) 14090;

    private final TlvStatusCode                 tlvStatusCode;
    /**
     * Stays null for a nonzero status, so callers reading getTlvVerification must handle null in
     * that case.
     */
    private       TlvVerification               tlvVerification;

    private TlvVerifyResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvVerification = builder.tlvVerification;
    }

    public TlvVerifyResponse(byte[] rawBytes) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The status is decoded first because its value decides whether a second child follows.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvVerification = new TlvVerification(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvVerification.encode());
        }

        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvVerification getTlvVerification() {
        return tlvVerification;
    }

    @Override
    public String toString () {
        return "hidden field";
    }

    @Override
    public void validate () {
        if (null == tlvStatusCode)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        // For a nonzero status, a verification set on the Builder is neither checked here nor
        // written by encode.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (null == tlvVerification)
                throw new IllegalArgumentException("tlvVerification is null");
            tlvVerification.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvVerification tlvVerification;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvVerifyResponse build() {
            TlvVerifyResponse returnValue = new TlvVerifyResponse(this);
            returnValue.validate();
            return returnValue;
        }

        /**
         * Required before build when the status code is 0; otherwise build throws
         * IllegalArgumentException.
         */
        public Builder setTlvVerification(TlvVerification tlvVerification) {
            this.tlvVerification = tlvVerification;
            return this;
        }
    }
}
