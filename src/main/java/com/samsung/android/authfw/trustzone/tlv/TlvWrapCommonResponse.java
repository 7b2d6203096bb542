/*
 * Models a response under a caller-chosen tag that carries a status code and, when that status is
 * zero, a wrapped data element. An instance comes either from the byte-array constructor, which
 * decodes the nested elements, or from a Builder, whose build runs validate before returning.
 * encode writes the status element first and the wrapped data second, the same order the decoding
 * constructor reads them, so bytes from encode can be fed back through that constructor.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvWrapCommonResponse implements Tlv {
    private short tag;
    // Mandatory
    private final TlvStatusCode tlvStatusCode;

    // Conditional : present only when the status code is 0
    private TlvWrappedData tlvWrappedData;

    /**
     * Copies the builder's fields through the Builder's static getters; no checks run here,
     * because build calls validate right after construction.
     */
    private TlvWrapCommonResponse(short tag, Builder builder) {
        this.tag = tag;
        this.tlvStatusCode = Builder.getTlvStatusCode(builder);
        this.tlvWrappedData = Builder.getTlvWrappedData(builder);
    }

    public TlvWrapCommonResponse(short tag, byte[] tlvData) {
        this.tag = tag;

        // The decoder is given the same tag the instance keeps, so the tag passed here must be the
        // one used when the bytes were encoded.
        TlvDecoder decoder = TlvDecoder.newDecoder(tag, tlvData);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // A non-zero status ends decoding after the first nested element, so tlvWrappedData stays
        // null and any remaining bytes are not read.
        if (this.tlvStatusCode.getStatusCode() != 0) {
            return;
        }
        this.tlvWrappedData = new TlvWrappedData(decoder.getTlv());
    }

    public static TlvWrapCommonResponse.Builder newBuilder(final TlvStatusCode tlvStatusCode) {
        return new TlvWrapCommonResponse.Builder(tlvStatusCode);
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
        // For a zero status the wrapped data is checked only when it is present; for any other
        // status it is not looked at at all.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvWrappedData != null) {
                tlvWrappedData.validate();
            }
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(tag);
        encoder.putValue(tlvStatusCode.encode());
        // Only a zero status adds the second element, so a response with status 3 encodes just the
        // status element even if wrapped data was set.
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

        // Conditional : present only when the status code is 0
        private TlvWrappedData tlvWrappedData;

        private Builder(final TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * The tag is supplied at build time rather than held in the builder, so one builder can
         * yield responses with different tags.
         */
        public TlvWrapCommonResponse build(short tag) {
            final TlvWrapCommonResponse tlvWrapNwDataCommand = new TlvWrapCommonResponse(tag, this);

            tlvWrapNwDataCommand.validate();

            return tlvWrapNwDataCommand;
        }

        public TlvWrapCommonResponse.Builder setTlvWrappedKey(
                TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
            return this;
        }

        public static TlvStatusCode getTlvStatusCode(
                TlvWrapCommonResponse.Builder builder) {
            return builder.tlvStatusCode;
        }

        public static TlvWrappedData getTlvWrappedData(
                TlvWrapCommonResponse.Builder builder) {
            return builder.tlvWrappedData;
        }
    } // The end of Builder
}
