/*
 * Pairs a status code element with a crypto verify token element that exists only when the status
 * is 0. Decoding, encoding and validate apply the same status test, so whether the token appears
 * in the encoded value always matches the status. A nonzero status yields an encoding that holds
 * only the status.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVerifyCryptoAuthTokenResponse implements Tlv {
    private static final short sTag = 14087;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Left non-final so the decoding constructor can skip assigning it on a nonzero status, in
     * which case it stays null.
     */
    private TlvCryptoVerifyToken tlvCryptoVerifyToken;

    private TlvVerifyCryptoAuthTokenResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public TlvVerifyCryptoAuthTokenResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // For example, status 0 reads the next nested element as the token, while status 2 reads
        // nothing more, so getTlvCryptoVerifyToken then returns null.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvCryptoVerifyToken = new TlvCryptoVerifyToken(decoder.getTlv());
        }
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

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // The token is required and checked only on status 0; for other statuses a set token is
        // neither required nor checked.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvCryptoVerifyToken == null) {
                throw new IllegalArgumentException("tlvCryptoVerifyToken is null");
            }
            tlvCryptoVerifyToken.validate();
        }
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
        return tlvCryptoVerifyToken;
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvCryptoVerifyToken tlvCryptoVerifyToken;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Must be called before build for a status 0 response; returns this builder for chaining.
         */
        public Builder setTlvCryptoVerifyToken(TlvCryptoVerifyToken tlvCryptoVerifyToken) {
            this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
            return this;
        }

        public TlvVerifyCryptoAuthTokenResponse build() {
            final TlvVerifyCryptoAuthTokenResponse obj = new TlvVerifyCryptoAuthTokenResponse(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
