/*
 * Represents a response whose contents depend on its status. A status code element always comes
 * first, and an auth verify token element follows only when getStatusCode returns 0. Decoding,
 * encoding and validate all branch on that same test, so a response with a nonzero status carries
 * the status alone.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVerifyAuthAuthTokenResponse implements Tlv {
    private static final short sTag = 14091;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor assigns it only on status 0; for any other status
     * it stays null.
     */
    private TlvAuthVerifyToken tlvAuthVerifyToken;

    private TlvVerifyAuthAuthTokenResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public TlvVerifyAuthAuthTokenResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // For example, status 0 reads a second element as the token, while status 1 stops after
        // the status and leaves the token null.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // This needs the token to be non-null when the status is 0, which validate enforces for
        // built objects.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvAuthVerifyToken.encode());
        }
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvAuthVerifyToken == null) {
                throw new IllegalArgumentException("tlvAuthVerifyToken is null");
            }
            tlvAuthVerifyToken.validate();
        }
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Needed for a status 0 response, or build throws. With a nonzero status the token is kept
         * but never encoded or validated.
         */
        public Builder setTlvAuthVerifyToken(TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            return this;
        }

        public TlvVerifyAuthAuthTokenResponse build() {
            final TlvVerifyAuthAuthTokenResponse obj = new TlvVerifyAuthAuthTokenResponse(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
