/*
 * Carries an opaque byte array as the value of a TLV tagged 0x290B. The byte constructor keeps the
 * decoded value bytes, and encode() writes them back with putValue(). The builder stores the
 * caller's array reference as given, and the getter returns the stored reference. As a result,
 * later changes to that array through either reference are seen by encode().
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvUserVerifyToken implements Tlv
{
    private static final short sTag = (short) 0x290B;

    private final byte[] userVerifyToken;

    @SuppressWarnings("WeakerAccess")
    public TlvUserVerifyToken(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);
        this.userVerifyToken = decoder.getValue();
    }

    private TlvUserVerifyToken(Builder builder)
    {
        this.userVerifyToken = builder.userVerifyToken;
    }

    public static Builder newBuilder(byte[] userVerifyToken)
    {
        return new Builder(userVerifyToken);
    }

    public static final class Builder
    {
        private final byte[] userVerifyToken;

        private Builder(byte[] userVerifyToken)
        {
            this.userVerifyToken = userVerifyToken;
        }

        public TlvUserVerifyToken build()
        {
            TlvUserVerifyToken tlvUserVerifyToken = new TlvUserVerifyToken(this);
            tlvUserVerifyToken.validate();
            return tlvUserVerifyToken;
        }
    }

    /**
     * Rejects only null; an empty array passes. The exception message says "invalid" even though
     * the only case it covers is null.
     */
    @Override
    public void validate()
    {
        if (userVerifyToken == null) {
            throw new IllegalArgumentException("userVerifyToken is invalid");
        }
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(userVerifyToken);

        return encoder.encode();
    }

    public byte[] getUserVerifyToken()
    {
        return userVerifyToken;
    }

    /**
     * Returns a fixed string, so the token bytes never appear in string output.
     */
    @Override
    public String toString()
    {
        return "hidden field";
    }
}
