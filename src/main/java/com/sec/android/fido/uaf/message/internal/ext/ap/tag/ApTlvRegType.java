/*
 * Wraps a single registration-type byte under tag 0x2e, read with getByte and written with
 * putByte. validate() allows only the value 1, and build() calls it. The decoding constructor
 * stores whatever byte it reads without checking it.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRegType extends Tlv
{
    private static final short sTag = 0x2e;

    private final Byte mRegType;

    private ApTlvRegType(Builder builder)
    {
        super(sTag);

        this.mRegType = builder.mRegType;
    }

    public ApTlvRegType(byte[] value)
    {
        super(sTag);

        this.mRegType = TlvDecoder.newDecoder(sTag, value).getByte();
    }

    public static Builder newBuilder(byte mRegType)
    {
        return new Builder(mRegType);
    }

    @Override
    public byte[] encode()
    {
        return TlvEncoder.newEncoder(sTag)
                         .putByte(this.mRegType)
                         .encode();
    }

    /**
     * Unboxes the stored Byte. The builder path never stores null, because newBuilder takes a
     * primitive byte.
     */
    public byte getRegType()
    {
        return this.mRegType;
    }

    @Override
    public String toString()
    {
        return "ApTlvRegType { " +
                "sTag = "              + sTag                  + ", " +
                "mRegType = "  + this.mRegType  + " }";
    }

    @Override
    public void validate()
    {
        // The null check comes first because the comparison unboxes the field. The message's int
        // cast sign-extends, so a byte of 0xFF prints as -1.
        Checks.checkNotNull("mRegType is NULL", this.mRegType);

        Checks.checkArgument(1 == this.mRegType.byteValue(), "mRegType is INVALID :  " + (int) this.mRegType.byteValue());
    }

    public static final class Builder extends Tlv.Builder
    {
        private Byte mRegType;

        private Builder(byte mRegType)
        {
            this.mRegType = mRegType;
        }

        @Override
        public ApTlvRegType build()
        {
            ApTlvRegType apTlvRegType;
            apTlvRegType = new ApTlvRegType(this);
            // Because this check runs before the object is returned, a builder given 0 or 2 fails
            // here and yields no object.
            apTlvRegType.validate();
            return apTlvRegType;
        }
    }
}
