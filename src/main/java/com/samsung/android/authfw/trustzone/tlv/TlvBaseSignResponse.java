/*
 * Models the sign response as one TLV under tag 0x370D that carries a status code and, only when
 * that status is 0, a signature. The Builder takes the status up front and the signature through a
 * setter, and build() validates the result. The decoding constructor does not validate and reads
 * the signature only for a zero status.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * Sign Response
 */
public class TlvBaseSignResponse implements Tlv {
    private static final short sTag = (short) 0x370D;

    private final TlvStatusCode tlvStatusCode;
    private TlvSignature tlvSignature;

    private TlvBaseSignResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvSignature = builder.tlvSignature;
    }

    public TlvBaseSignResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // A nonzero status ends decoding after the status TLV, so getTlvSignature() then returns
        // null.
        if (tlvStatusCode.getStatusCode() == 0) {
            this.tlvSignature = new TlvSignature(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvStatusCode.encode());

        // Matches the decoder's test: a signature is written only for status 0 and is left out for
        // any other status, even if one was set.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvSignature.encode());
        }

        return encoder.encode();
    }

    /**
     * Get the signature
     *
     * @return TlvSignature
     */
    public TlvSignature getTlvSignature() {
        return tlvSignature;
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
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        // For status 0, setTlvSignature() must have been called with a valid signature before
        // build().
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvSignature.validate();
        }
    }


    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvSignature tlvSignature;

        /**
         * Only the status is required; the signature is optional and matters only when the status
         * is 0.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvBaseSignResponse build() {
            TlvBaseSignResponse tlvObj = new TlvBaseSignResponse(this);
            tlvObj.validate();
            return tlvObj;
        }

        /**
         * Set the signature
         *
         * @param tlvSignature TlvSignature
         *
         * @return Builder
         */
        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }

}
