/*
 * Represents the get-nonce reply, tag 0x3706, holding a status code and, only when that code is 0,
 * a nested TlvNonce. It is created either from the Builder, which validates, or by decoding a byte
 * array, which does not call validate(). The decoding constructor and encode() branch on the same
 * status-code test, so the nonce element is read or written only for status 0 and the two paths
 * stay symmetric.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGetNonceResponse implements Tlv {
    static private final short sTag = (short) 0x3706;

    // required item
    private final TlvStatusCode tlvStatusCode;
    private TlvNonce tlvNonce;

    // constructor
    private TlvGetNonceResponse(Builder builder) {
        tlvStatusCode = builder.getTlvStatusCode();
        tlvNonce = builder.getTlvNonce();
    }

    public TlvGetNonceResponse(byte[] message) {
        final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, message);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        // Nested elements are read in order, so the nonce must directly follow the status code;
        // with a non-zero status nothing further is read.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvNonce = new TlvNonce(tlvDecoder.getTlv());
        }
    }

    static public Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0) {
            // Both creation paths set the nonce for status 0 (the decoder parses it, and
            // validate() demands it for builds), so it is non-null here.
            tlvEncoder.putValue(tlvNonce.encode());
        }
        return tlvEncoder.encode();
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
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
        // With a non-zero status the nonce is neither required nor checked, so a builder given a
        // failure code may leave it unset.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvNonce == null) {
                throw new IllegalArgumentException("tlvNonce is null");
            }
            tlvNonce.validate();
        }
    }

    static public final class Builder {
        // required item
        private final TlvStatusCode tlvStatusCode;

        // optional item
        private TlvNonce tlvNonce;

        // constructor
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvNonce(TlvNonce tlvNonce) {
            this.tlvNonce = tlvNonce;
            return this;
        }

        public TlvGetNonceResponse build() {
            final TlvGetNonceResponse tlvGetNonceResponse = new TlvGetNonceResponse(this);
            tlvGetNonceResponse.validate();
            return tlvGetNonceResponse;
        }

        private TlvStatusCode getTlvStatusCode() {
            return tlvStatusCode;
        }

        private TlvNonce getTlvNonce() {
            return tlvNonce;
        }
    }

    // TlvGetNonceResponse ::= TlvSequence {
    //    tlvStatusCode TlvStatusCode,
    //    tlvNonce      TlvNonce OPTIONAL
    // }
    // if the status code is not 0, then TlvNonce is omitted.
}
