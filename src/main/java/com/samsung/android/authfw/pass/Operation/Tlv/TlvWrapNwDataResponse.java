/*
 * Models a response tagged 14105 that holds a status code and, only when that status code is 0,
 * wrapped data. Decoding, encoding and validate all apply that condition: status 0 yields status
 * plus wrapped data, while any nonzero status yields the status alone. The Builder validates in
 * build; the byte-array constructor does not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrapNwDataResponse implements Tlv {
    private static final short sTag = (short) 14105;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Remains null after decoding a nonzero status.
     */
    private TlvWrappedData tlvWrappedData;

    private TlvWrapNwDataResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    public TlvWrapNwDataResponse(byte[] rawBytes) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The status is decoded first because it decides whether a second child is read.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvWrappedData = new TlvWrappedData(decoder.getTlv());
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
            encoder.putValue(tlvWrappedData.encode());
        }

        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedData getTlvWrappedData() {
        return tlvWrappedData;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == tlvStatusCode)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        // When the status is 0, missing wrapped data makes validate, and therefore build, throw
        // IllegalArgumentException. For any other status, wrapped data set on the Builder is
        // ignored.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (null == tlvWrappedData)
                throw new IllegalArgumentException("tlvWrappedData is null");
            tlvWrappedData.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedData tlvWrappedData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvWrapNwDataResponse build() {
            TlvWrapNwDataResponse returnValue = new TlvWrapNwDataResponse(this);
            returnValue.validate();
            return returnValue;
        }

        /**
         * Stores the wrapped data for the response, replacing any earlier value, and returns the
         * Builder for chaining.
         */
        public Builder setTlvEncryptedData(TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
            return this;
        }
    }
}
