/*
 * Response element holding a status code and, on success, plain data. A status of 0 is the only
 * case in which the plain-data element is involved: the parsing constructor reads it only then,
 * encode writes it only then, and validate requires it only then. For example, a builder given
 * status 0 without setTlvPlainData fails in build with "tlvPlainData is null". With any other
 * status, build succeeds holding only the status element.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUnwrapNwDataResponse implements Tlv {
    private static final short sTag = 14106;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final, because it stays null whenever the status is not 0.
     */
    private TlvPlainData tlvPlainData;

    private TlvUnwrapNwDataResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainData = builder.tlvPlainData;
    }

    public TlvUnwrapNwDataResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // For a nonzero status the next nested element is not read at all, and plain data is left
        // null.
        if (tlvStatusCode.getStatusCode() == 0) {
            this.tlvPlainData = new TlvPlainData(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // Plain data set through the builder is left out of the encoding when the status is not 0.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvPlainData.encode());
        }
        return encoder.encode();
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvPlainData == null) {
                throw new IllegalArgumentException("tlvPlainData is null");
            }
            tlvPlainData.validate();
        }
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvPlainData tlvPlainData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvUnwrapNwDataResponse build() {
            final TlvUnwrapNwDataResponse object = new TlvUnwrapNwDataResponse(this);
            object.validate();
            return object;
        }

        public Builder setTlvPlainData(TlvPlainData data) {
            // Returns the builder for chaining. This must be called before build when the status
            // is 0.
            this.tlvPlainData = data;
            return this;
        }
    }
}
