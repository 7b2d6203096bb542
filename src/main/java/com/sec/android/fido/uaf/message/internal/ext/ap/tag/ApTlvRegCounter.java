/*
 * Holds a 32-bit registration counter under tag 0x45, decoded with getUint32 and encoded with
 * putUint32. Java's int is signed, so the value is stored as an Integer and getCounter() widens it
 * to an unsigned long. validate() only checks that the value is not null.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRegCounter extends Tlv
{
    private static final short sTag = 0x45;

    private final Integer mCounter;

    private ApTlvRegCounter(Builder builder)
    {
        super(sTag);

        this.mCounter = builder.mCounter;
    }

    public ApTlvRegCounter(byte[] value)
    {
        super(sTag);

        this.mCounter = TlvDecoder.newDecoder(sTag, value).getUint32();
    }

    public static Builder newBuilder(int mCounter)
    {
        return new Builder(mCounter);
    }

    @Override
    public byte[] encode()
    {
        return TlvEncoder.newEncoder(sTag)
                         .putUint32(this.mCounter)
                         .encode();
    }

    /**
     * Masking with 0xFFFFFFFFL drops the sign extension from the widening. A stored -1 (all 32
     * bits set) returns 4294967295, and a stored 5 returns 5.
     */
    public long getCounter()
    {
        return this.mCounter & 0xFFFFFFFFL;
    }

    @Override
    public String toString()
    {
        // Prints the raw signed Integer, so counters above 2147483647 appear negative here, unlike
        // in getCounter().
        return "ApTlvRegCounter { " +
                "sTag = "              + sTag                  + ", " +
                "mCounter = "  + this.mCounter  + " }";
    }

    @Override
    public void validate()
    {
        Checks.checkNotNull("mCounter is NULL", this.mCounter);
    }

    public static final class Builder extends Tlv.Builder
    {
        private Integer mCounter;

        private Builder(int mCounter)
        {
            this.mCounter = mCounter;
        }

        @Override
        public ApTlvRegCounter build()
        {
            ApTlvRegCounter apTlvRegCounter;
            apTlvRegCounter = new ApTlvRegCounter(this);
            apTlvRegCounter.validate();
            return apTlvRegCounter;
        }
    }
}
