/*
 * Models a response under a fixed tag that carries a status code and, when that status is zero, a
 * wrapped data element that is then required. Built instances come from a Builder whose build runs
 * validate; decoded ones come from the byte-array constructor. encode writes the status first and
 * the wrapped data second, the same order the decoding constructor reads them.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvWrapNwDataResponse implements Tlv {
    private static final short sTag = 14105;

    // Mandatory
    private final TlvStatusCode tlvStatusCode;

    // Conditional : mandatory only when the status code is 0
    private TlvWrappedData tlvWrappedData;

    private TlvWrapNwDataResponse(Builder builder) {
        this.tlvStatusCode = Builder.getTlvStatusCode(builder);
        this.tlvWrappedData = Builder.getTlvWrappedData(builder);
    }

    public TlvWrapNwDataResponse(byte[] tlvData) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlvData);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // A non-zero status stops decoding after the status element, leaving tlvWrappedData null.
        if (this.tlvStatusCode.getStatusCode() != 0) {
            return;
        }
        this.tlvWrappedData = new TlvWrappedData(decoder.getTlv());
    }

    public static Builder newBuilder(final TlvStatusCode tlvStatusCode) {
        return new TlvWrapNwDataResponse.Builder(tlvStatusCode);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            tlvStatusCode.validate();
        }
        // A zero status with no wrapped data is an error: building with status 0 and no
        // setTlvEncryptedData call throws "tlvWrappedData is null", while a non-zero status
        // accepts either case.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvWrappedData == null) {
                throw new IllegalArgumentException("tlvWrappedData is null");
            } else {
                tlvWrappedData.validate();
            }
        }
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // For built instances validate has already made sure the wrapped data exists whenever this
        // branch runs.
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

    public static final class Builder {
        // Mandatory
        private final TlvStatusCode tlvStatusCode;

        // Conditional : mandatory only when the status code is 0
        private TlvWrappedData tlvWrappedData;

        private Builder(final TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvWrapNwDataResponse build() {
            final TlvWrapNwDataResponse tlvWrapNwDATAResponse = new TlvWrapNwDataResponse(this);

            tlvWrapNwDATAResponse.validate();

            return tlvWrapNwDATAResponse;
        }

        /**
         * Wrapped data set here is left out of encode whenever the status is non-zero.
         */
        public Builder setTlvEncryptedData(
                TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
            return this;
        }

        public static TlvStatusCode getTlvStatusCode(
                TlvWrapNwDataResponse.Builder builder) {
            return builder.tlvStatusCode;
        }

        public static TlvWrappedData getTlvWrappedData(
                TlvWrapNwDataResponse.Builder builder) {
            return builder.tlvWrappedData;
        }
    } // The end of Builder
}
