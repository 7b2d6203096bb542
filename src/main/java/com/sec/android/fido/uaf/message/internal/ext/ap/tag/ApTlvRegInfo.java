/*
 * Carries a raw byte string under tag 0x2f, and validate() requires its length to be a multiple of
 * 4. The array from the builder or from the decoder is stored by reference. getRegInfo() hands
 * back that same array, so later writes to it change what encode() emits.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRegInfo extends Tlv
{
    private static final short sTag = 0x2f;

    private final byte[] mRegInfo;

    private ApTlvRegInfo(Builder builder)
    {
        super(sTag);

        this.mRegInfo = builder.mRegInfo;
    }

    public ApTlvRegInfo(byte[] value)
    {
        super(sTag);

        this.mRegInfo = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] mRegInfo)
    {
        return new Builder(mRegInfo);
    }

    @Override
    public byte[] encode()
    {
        return TlvEncoder.newEncoder(sTag)
                         .putValue(this.mRegInfo)
                         .encode();
    }

    public byte[] getRegInfo()
    {
        return this.mRegInfo;
    }

    @Override
    public String toString()
    {
        // KeyUtil.appendBytes receives the prefix builder, the bytes and the closing text, so the
        // formatting of the bytes is decided there.
        return KeyUtil.appendBytes(new StringBuilder("ApTlvRegInfo { " +
                "sTag = "              + sTag                  + ", " +
                "mRegInfo = "),
                this.mRegInfo,
                " }");
    }

    @Override
    public void validate()
    {
        Checks.checkNotNull("mRegInfo is NULL", this.mRegInfo);

        // The array must be non-null before its length is read. An empty array has length 0 and
        // passes. Eight bytes pass, while six bytes fail because 6 % 4 is 2.
        int size = this.mRegInfo.length;

        Checks.checkArgument((size % 4) == 0, "mRegInfo is INVALID :  " + size);
    }

    public static final class Builder extends Tlv.Builder
    {
        private byte[] mRegInfo;

        private Builder(byte[] mRegInfo)
        {
            this.mRegInfo = mRegInfo;
        }

        @Override
        public ApTlvRegInfo build()
        {
            ApTlvRegInfo apTlvRegInfo;
            apTlvRegInfo = new ApTlvRegInfo(this);
            // Validation runs before the object is returned, so a null array or a badly sized one
            // never leaves build().
            apTlvRegInfo.validate();
            return apTlvRegInfo;
        }
    }
}
