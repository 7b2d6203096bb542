/*
 * Response element holding a status code followed, on success, by optional plain data. Unlike the
 * network-data response, a status of 0 with no plain data is accepted. validate checks plain data
 * only when it is present. encode writes it only when the status is 0 and the value is non-null.
 * The parsing constructor still reads a second nested element whenever the status is 0.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUnwrapResponse implements Tlv {
    private static final short sTag = 14115;

    private final TlvStatusCode tlvStatusCode;
    private TlvPlainData tlvPlainData;

    private TlvUnwrapResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainData = builder.tlvPlainData;
    }

    public TlvUnwrapResponse(byte[] value) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // For status 0, the second nested element becomes the plain data. For any other status,
        // nothing after the status element is read.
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
        // Plain data is written only for status 0 and only when it is present.
        if (tlvStatusCode.getStatusCode() == 0 && tlvPlainData != null) {
            encoder.putValue(tlvPlainData.encode());
        }
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // For a nonzero status, plain data is neither checked here nor encoded, whatever the
        // builder was given.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvPlainData != null) {
                tlvPlainData.validate();
            }
            // plain data can be null
        }
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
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

        public TlvUnwrapResponse build() {
            final TlvUnwrapResponse object = new TlvUnwrapResponse(this);
            object.validate();
            return object;
        }

        public Builder setTlvPlainData(TlvPlainData data) {
            // Returns the builder so the call can be chained before build. Leaving it uncalled is
            // valid for any status.
            this.tlvPlainData = data;
            return this;
        }
    }
}
