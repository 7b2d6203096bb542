/*
 * Models a response holding a status code and, only when that status is 0, a signature. Decoding,
 * encoding and validation all branch on the same test, so a non-zero status gives a message with
 * the status alone and a null signature. The builder takes the status up front and the signature
 * through a setter, before build runs validate.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSignResponse implements Tlv {

    private static final short sTag = (short) 14089; /* 0x3709 */
    private final TlvStatusCode tlvStatusCode;
    private TlvSignature tlvSignature;

    private TlvSignResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvSignature = builder.tlvSignature;
    }

    /**
     * Reads the status first; the signature is decoded only for status 0, otherwise the field
     * stays null and no second element is read.
     */
    public TlvSignResponse(byte[] input) {
        TlvDecoder decoder = TlvDecoder.newDecoder(TlvSignResponse.sTag, input);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvSignature = new TlvSignature(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(TlvSignResponse.sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // Must match the decoding branch above, or a message written here would not decode back
        // into the same fields.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvSignature.encode());
        }
        return encoder.encode();
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        TlvStatusCode tlvStatusCode = this.tlvStatusCode;
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // For a non-zero status a signature is neither required nor checked, even if one was set
        // through the builder.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            TlvSignature tlvSignature = this.tlvSignature;
            if (tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();
        }
    }

    public static final class Builder {
        private TlvSignature tlvSignature;
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvSignResponse build() {
            TlvSignResponse response = new TlvSignResponse(this);
            response.validate();
            return response;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }
}
