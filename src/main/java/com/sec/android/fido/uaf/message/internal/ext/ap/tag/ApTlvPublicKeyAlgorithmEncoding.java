/*
 * Wraps a single 16-bit algorithm-and-encoding code under tag 0x29. The code is decoded with
 * getUint16 and encoded with putUint16. validate() accepts exactly one code, and build() calls
 * validate(), so building with any other value fails.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvPublicKeyAlgorithmEncoding extends Tlv
{
    private static final short sTag = 0x29;

    /**
     * The field is boxed so that validate() can test it for null. The builder path always stores a
     * value, because newBuilder takes a primitive short.
     */
    private final Short mAlgorithmEncoding;

    private ApTlvPublicKeyAlgorithmEncoding(Builder builder)
    {
        super(sTag);

        this.mAlgorithmEncoding = builder.mAlgorithmEncoding;
    }

    public ApTlvPublicKeyAlgorithmEncoding(byte[] value)
    {
        super(sTag);

        this.mAlgorithmEncoding = TlvDecoder.newDecoder(sTag, value).getUint16();
    }

    public static Builder newBuilder(short mAlgorithmEncoding)
    {
        return new Builder(mAlgorithmEncoding);
    }

    @Override
    public byte[] encode()
    {
        return TlvEncoder.newEncoder(sTag)
                         .putUint16(this.mAlgorithmEncoding)
                         .encode();
    }

    /**
     * Unboxes the stored Short, so a null value would throw NullPointerException.
     */
    public short getAlgorithmEncoding()
    {
        return this.mAlgorithmEncoding;
    }

    @Override
    public String toString()
    {
        return "ApTlvPublicKeyAlgorithmEncoding { " +
                "sTag = "              + sTag                  + ", " +
                "mAlgorithmEncoding = "  + this.mAlgorithmEncoding  + " }";
    }

    @Override
    public void validate()
    {
        // The null check must come before the comparison, because the comparison unboxes the
        // field. The message casts the value to int, which sign-extends: a stored 0xFFFF prints as
        // -1, and the accepted 0x0110 would print as 272.
        Checks.checkNotNull("mAlgorithmEncoding is NULL", this.mAlgorithmEncoding);

        // Only encoding 0x0110 is accepted
        Checks.checkArgument(0x0110 == this.mAlgorithmEncoding.shortValue(),
                "mAlgorithmEncoding is INVALID :  " + (int) this.mAlgorithmEncoding.shortValue());
    }

    public static final class Builder extends Tlv.Builder
    {
        private Short mAlgorithmEncoding;

        private Builder(short mAlgorithmEncoding)
        {
            this.mAlgorithmEncoding = mAlgorithmEncoding;
        }

        @Override
        public ApTlvPublicKeyAlgorithmEncoding build()
        {
            ApTlvPublicKeyAlgorithmEncoding apTlvAlgAndEncoding;
            apTlvAlgAndEncoding = new ApTlvPublicKeyAlgorithmEncoding(this);
            apTlvAlgAndEncoding.validate();
            return apTlvAlgAndEncoding;
        }
    }
}
