/*
 * Represents the nonce response: a status code and, when that code is zero, a nonce. Builder
 * objects are validated and must include the nonce on success. Objects from the byte[] constructor
 * decode the nonce only after reading a zero status, and they are not validated. encode writes the
 * status, then the nonce under the same zero-status rule, so its output decodes to the same shape.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGetNonceResponse implements Tlv {
    private static final short sTag = 14086;
    private final TlvStatusCode tlvStatusCode;
    private TlvNonce tlvNonce;

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    private TlvGetNonceResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvNonce = builder.tlvNonce;
    }

    /**
     * The status is decoded first because it decides whether a nonce element follows. On a
     * non-zero status, tlvNonce stays null.
     */
    public TlvGetNonceResponse(byte[] raw) {
        TlvDecoder d = TlvDecoder.newDecoder(sTag, raw);

        tlvStatusCode = new TlvStatusCode(d.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvNonce = new TlvNonce(d.getTlv());
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvStatusCode.encode());
        // A failure response is encoded as the status element alone, matching what the byte[]
        // constructor expects.
        if (tlvStatusCode.getStatusCode() == 0) {
            t.putValue(tlvNonce.encode());
        }
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvNonce == null) throw new IllegalArgumentException("tlvNonce is null");
            tlvNonce.validate();
        }

    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvNonce tlvNonce;

        /**
         * Only the status is fixed when the builder is created. The nonce is added later with
         * setTlvNonce.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvGetNonceResponse build() {
            TlvGetNonceResponse t = new TlvGetNonceResponse(this);
            t.validate();
            return t;
        }

        public Builder setTlvNonce(TlvNonce tlvNonce) {
            this.tlvNonce = tlvNonce;
            return this;
        }
    }
}
