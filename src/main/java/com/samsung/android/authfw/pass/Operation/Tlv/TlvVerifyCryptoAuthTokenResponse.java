/*
 * Models the response to a crypto auth token verification as a TLV element tagged 14087. The first
 * child is a status code, and the second child, a crypto verify token, is present only when the
 * status code equals 0. The decoding constructor, encode and validate all apply that same
 * condition, so the status code alone decides the layout. For example, status 0 encodes as status
 * plus token, while status 3 encodes as the status element only. Builder-made instances are
 * validated in build; decoded ones are not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyCryptoAuthTokenResponse implements Tlv {
    private static final short sTag = (short) 14087;

    private final TlvStatusCode                 tlvStatusCode;
    /**
     * This field is not final because it is filled only in the status-0 case. For any other status
     * it stays null when decoded.
     */
    private       TlvCryptoVerifyToken          tlvCryptoVerifyToken;

    private TlvVerifyCryptoAuthTokenResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
    }

    public TlvVerifyCryptoAuthTokenResponse(byte[] rawBytes) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The status must be decoded first, because its value decides whether a second child is
        // read at all.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvCryptoVerifyToken = new TlvCryptoVerifyToken(decoder.getTlv());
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
            encoder.putValue(tlvCryptoVerifyToken.encode());
        }

        return encoder.encode();
    }

    public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
        return tlvCryptoVerifyToken;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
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
        // For a nonzero status the token is ignored entirely, so a token set on the Builder is
        // neither checked nor encoded.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (null == tlvCryptoVerifyToken)
                throw new IllegalArgumentException("tlvCryptoVerifyToken is null");
            tlvCryptoVerifyToken.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvCryptoVerifyToken tlvCryptoVerifyToken;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvVerifyCryptoAuthTokenResponse build() {
            TlvVerifyCryptoAuthTokenResponse returnValue = new TlvVerifyCryptoAuthTokenResponse(this);
            returnValue.validate();
            return returnValue;
        }

        /**
         * Chaining setter. It must be called with a non-null token before build whenever the
         * status code is 0, or build throws.
         */
        public Builder setTlvCryptoVerifyToken(TlvCryptoVerifyToken tlvCryptoVerifyToken) {
            this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
            return this;
        }
    }
}
