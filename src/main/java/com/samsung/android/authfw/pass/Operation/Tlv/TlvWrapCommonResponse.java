/*
 * Represents a response carrying a status code and, when that status code is 0, wrapped data. The
 * outer tag is chosen by the caller rather than fixed in the class, letting one class handle any
 * response of this shape. The tag passed to the byte-array constructor is the one the decoder
 * expects, and the tag passed to Builder.build is the one encode later writes. Validation runs
 * only in build.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrapCommonResponse implements Tlv {
    /**
     * Set by every constructor. encode uses the tag this instance received.
     */
    private       short sTag;

    private final TlvStatusCode                 tlvStatusCode;
    private       TlvWrappedData                tlvWrappedData;

    /**
     * Private and reached only through Builder.build, which supplies the tag.
     */
    private TlvWrapCommonResponse(short tag, Builder builder) {
        sTag = tag;

        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    public TlvWrapCommonResponse(short tag, byte[] rawBytes) {
        sTag = tag;
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The status is decoded first because its value decides whether a wrapped data child
        // follows.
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
    public String toString () {
        return "hidden field";
    }

    @Override
    public void validate () {
        if (null == tlvStatusCode)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (null != tlvWrappedData)
                tlvWrappedData.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedData tlvWrappedData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Chaining setter; a later call replaces the earlier value.
         */
        public Builder setTlvWrappedData(TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
            return this;
        }

        /**
         * The tag is given here rather than in newBuilder, so the same Builder can produce
         * instances under different tags. Each call creates and validates a new instance.
         */
        public TlvWrapCommonResponse build(short tag) {
            TlvWrapCommonResponse returnValue = new TlvWrapCommonResponse(tag, this);
            returnValue.validate();
            return returnValue;
        }

    }
}
