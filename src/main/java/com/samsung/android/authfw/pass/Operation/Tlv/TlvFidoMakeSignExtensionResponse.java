/*
 * Holds a sign-extension response as one nested TLV element: a status code always comes first, and
 * signed extension data, a signature and a challenge follow only when that status is 0. Objects
 * come either from Builder, whose build runs validate before returning, or from the byte
 * constructor, which reads children in the same order encode writes them. The same status test
 * appears in the decoding constructor, encode and validate, so changing which children a status
 * carries means changing all three together.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoMakeSignExtensionResponse implements Tlv {

    /**
     * Outer tag; the same constant goes to both the decoder and the encoder, so bytes written by
     * encode can be read back by the byte constructor.
     */
    private static final short sTag = (short) 0x3715;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These three fields cannot be final because the decoding constructor assigns them only on the
     * success branch; for any non-zero status they stay null and their getters return null.
     */
    private TlvFidoSignSignedExtensionData tlvFidoSignSignedExtensionData;
    private TlvSignature tlvSignature;
    private TlvFidoChallenge tlvFidoChallenge;

    private TlvFidoMakeSignExtensionResponse(final Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvFidoSignSignedExtensionData = builder.tlvFidoSignSignedExtensionData;
        this.tlvSignature = builder.tlvSignature;
        this.tlvFidoChallenge = builder.tlvFidoChallenge;
    }

    /**
     * The status code is decoded first because its value decides whether any more children follow.
     * The successive getTlv results are matched to children in the order encode writes them. No
     * validation happens here.
     */
    public TlvFidoMakeSignExtensionResponse(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);

        this.tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        // The remaining fields are only present when the status code reports success
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvFidoSignSignedExtensionData = new TlvFidoSignSignedExtensionData(tlvDecoder.getTlv());
            this.tlvSignature = new TlvSignature(tlvDecoder.getTlv());
            this.tlvFidoChallenge = new TlvFidoChallenge(tlvDecoder.getTlv());
        }
    }

    public static Builder newBuilder(final TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvStatusCode.encode());

        // Example: status 0 writes four children (status, extension data, signature, challenge).
        // Any other status, say 5, writes only the status child, even if the builder was given the
        // other three.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvFidoSignSignedExtensionData.encode());
            encoder.putValue(tlvSignature.encode());
            encoder.putValue(tlvFidoChallenge.encode());
        }
        return encoder.encode();
    }

    public TlvFidoChallenge getTlvFidoChallenge() {
        return tlvFidoChallenge;
    }

    public TlvFidoSignSignedExtensionData getTlvFidoSignSignedExtensionData() {
        return tlvFidoSignSignedExtensionData;
    }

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
        } else {
            tlvStatusCode.validate();
        }

        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvFidoSignSignedExtensionData == null) {
                throw new IllegalArgumentException("tlvFidoSignSignedExtensionData is null");
            } else {
                tlvFidoSignSignedExtensionData.validate();
            }

            if (tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            } else {
                tlvSignature.validate();
            }

            if (tlvFidoChallenge == null) {
                throw new IllegalArgumentException("tlvFidoChallenge is null");
            } else {
                tlvFidoChallenge.validate();
            }
        }
    }

    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;
        private TlvFidoSignSignedExtensionData tlvFidoSignSignedExtensionData;
        private TlvSignature tlvSignature;
        private TlvFidoChallenge tlvFidoChallenge;

        /**
         * Only the status code is required up front; the other children come from the optional
         * setters and matter only when the status is 0.
         */
        private Builder(final TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Build object.
         *
         * @return TlvFidoMakeSignExtensionResponse
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoMakeSignExtensionResponse build() {
            TlvFidoMakeSignExtensionResponse o = new TlvFidoMakeSignExtensionResponse(this);
            o.validate();
            return o;
        }

        public Builder setTlvFidoChallenge(final TlvFidoChallenge tlvFidoChallenge) {
            this.tlvFidoChallenge = tlvFidoChallenge;
            return this;
        }

        public Builder setTlvFidoSignSignedExtensionData(
                final TlvFidoSignSignedExtensionData tlvFidoSignSignedExtensionData) {
            this.tlvFidoSignSignedExtensionData = tlvFidoSignSignedExtensionData;
            return this;
        }

        public Builder setTlvSignature(final TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }
}
