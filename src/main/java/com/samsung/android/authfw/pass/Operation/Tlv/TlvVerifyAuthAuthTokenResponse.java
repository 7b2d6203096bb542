/*
 * Represents the reply tagged 0x370B: a status code and, only when that status is 0x0000, an auth
 * verify token. The same status test drives decoding, validate() and encode(). A 0x0000 status
 * means two nested TLVs with the token required, and any other status means the status alone.
 * build() validates, while the byte constructor does not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyAuthAuthTokenResponse implements Tlv
{
    private static final short sTag = (short) 0x370B;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the byte constructor assigns it only on the success branch. It stays null
     * for every nonzero status.
     */
    private TlvAuthVerifyToken tlvAuthVerifyToken;

    @SuppressWarnings("WeakerAccess")
    public TlvVerifyAuthAuthTokenResponse(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);

        byte[] tlvEnc = decoder.getTlv();
        tlvStatusCode = new TlvStatusCode(tlvEnc);

        // On a nonzero status, for example 0x0001, decoding stops after the status TLV.
        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            tlvEnc = decoder.getTlv();
            tlvAuthVerifyToken = new TlvAuthVerifyToken(tlvEnc);
        }
    }

    private TlvVerifyAuthAuthTokenResponse(Builder builder)
    {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode)
    {
        return new Builder(tlvStatusCode);
    }

    public static final class Builder
    {
        private final TlvStatusCode tlvStatusCode;
        private TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvStatusCode tlvStatusCode)
        {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvVerifyAuthAuthTokenResponse build()
        {
            TlvVerifyAuthAuthTokenResponse tlvVerifyAuthAuthTokenResponse = new TlvVerifyAuthAuthTokenResponse(this);
            tlvVerifyAuthAuthTokenResponse.validate();
            return tlvVerifyAuthAuthTokenResponse;
        }

        /**
         * Must be set before build() when the status is 0x0000, or validate() throws. For other
         * statuses the token is ignored by validate() and encode().
         */
        public Builder setTlvAuthVerifyToken(TlvAuthVerifyToken tlvAuthVerifyToken)
        {
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            return this;
        }
    }

    @Override
    public void validate()
    {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            if (tlvAuthVerifyToken == null) {
                throw new IllegalArgumentException("tlvAuthVerifyToken is null");
            }
            tlvAuthVerifyToken.validate();
        }
    }

    /**
     * Depends on validate() having ensured a token for status 0x0000. The token is written
     * directly after the status, matching the order the byte constructor reads.
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        byte[] tlvEnc = tlvStatusCode.encode();
        encoder.putValue(tlvEnc);

        if (tlvStatusCode.getStatusCode() == (short) 0x0000) {
            tlvEnc = tlvAuthVerifyToken.encode();
            encoder.putValue(tlvEnc);
        }
        return encoder.encode();
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken()
    {
        return tlvAuthVerifyToken;
    }

    public TlvStatusCode getTlvStatusCode()
    {
        return tlvStatusCode;
    }

    /**
     * Returns a fixed string, so neither status nor token appears in string output.
     */
    @Override
    public String toString()
    {
        return "hidden field";
    }
}
