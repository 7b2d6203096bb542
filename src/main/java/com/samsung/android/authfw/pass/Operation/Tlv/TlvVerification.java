/*
 * Holds one byte under tag 0x2919, read with getByte() and written with putByte(); any of the 256
 * byte values is accepted.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerification implements Tlv
{
    private static final short sTag = (short) 0x2919;

    /**
     * A primitive byte, so there is no unset state for validate() to detect.
     */
    private final byte verification;

    @SuppressWarnings("WeakerAccess")
    public TlvVerification(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);
        this.verification = decoder.getByte();
    }

    private TlvVerification(Builder builder)
    {
        this.verification = builder.verification;
    }

    public static Builder newBuilder(byte verification)
    {
        return new Builder(verification);
    }

    public static final class Builder
    {
        private final byte verification;

        private Builder(byte verification)
        {
            this.verification = verification;
        }

        public TlvVerification build()
        {
            TlvVerification tlvVerification = new TlvVerification(this);
            tlvVerification.validate();
            return tlvVerification;
        }
    }

    /**
     * Has no checks, so build() cannot fail and decoded values need no validation.
     */
    @Override
    public void validate()
    {
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putByte(verification);

        return encoder.encode();
    }

    public byte getVerification()
    {
        return verification;
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }
}
