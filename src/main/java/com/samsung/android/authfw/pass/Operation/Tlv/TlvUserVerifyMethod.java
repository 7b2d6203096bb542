/*
 * Wraps a single 16-bit user verification method code under tag 0x2915, read with getUint16() and
 * written with putUint16(). validate() accepts only codes for which UserVerifyMethod.contains
 * returns true, so an unlisted code makes build() throw IllegalArgumentException. Codes read by
 * the byte constructor are not checked until validate() is called.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvUserVerifyMethod implements Tlv
{
    private static final short sTag = (short) 0x2915;

    /**
     * Boxed so that validate() can detect a missing value. The builder takes a primitive short, so
     * builder-made instances always hold one.
     */
    private final Short userVerifyMethod;

    @SuppressWarnings("WeakerAccess")
    public TlvUserVerifyMethod(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);
        this.userVerifyMethod = decoder.getUint16();
    }

    private TlvUserVerifyMethod(Builder builder)
    {
        this.userVerifyMethod = builder.userVerifyMethod;
    }

    public static Builder newBuilder(short userVerifyMethod)
    {
        return new Builder(userVerifyMethod);
    }

    public static final class Builder
    {
        private final Short userVerifyMethod;

        private Builder(short userVerifyMethod)
        {
            this.userVerifyMethod = userVerifyMethod;
        }

        public TlvUserVerifyMethod build()
        {
            TlvUserVerifyMethod tlvUserVerifyMethod = new TlvUserVerifyMethod(this);
            tlvUserVerifyMethod.validate();
            return tlvUserVerifyMethod;
        }
    }

    @Override
    public void validate()
    {
        if (userVerifyMethod == null) {
            throw new IllegalArgumentException("userVerifyMethod is null");
        }

        // Whether a code is accepted depends entirely on UserVerifyMethod.contains.
        if (UserVerifyMethod.contains(userVerifyMethod) == false) {
            throw new IllegalArgumentException("userVerifyMethod is invalid");
        }
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint16(userVerifyMethod);

        return encoder.encode();
    }

    /**
     * Unboxes the stored Short into the primitive return type.
     */
    public short getUserVerifyMethod()
    {
        return userVerifyMethod;
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }
}
