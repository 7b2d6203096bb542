/*
 * Carries a 32-bit counter as a leaf TLV element with tag 0x46. The value is held as a signed
 * Integer and written and read with the encoder's and decoder's uint32 methods. It is widened to
 * an unsigned long when read back through getCounter().
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvSignCounter extends Tlv {
    
    /** uint32 */
    private final Integer mCounter;
    
    private ApTlvSignCounter(final Builder builder) {
        super(sTag);
        mCounter = builder.mCounter;
    }
    
    public ApTlvSignCounter(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mCounter = decoder.getUint32();
    }
    
    public static Builder newBuilder(final int counter) {
        return new Builder(counter);
    }
    
    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        return encoder.putUint32(mCounter).encode();
    }
    
    /**
     * Masks off sign extension so the stored bits read as unsigned: a stored -1 (all 32 bits set)
     * returns 4294967295, while 5 returns 5.
     */
    public long getCounter() {
        return mCounter.intValue() & 0x00000000FFFFFFFFL;
    }
    
    /**
     * Prints the signed Integer. A counter above 2147483647 therefore shows as negative here, even
     * though getCounter() reports it as unsigned.
     */
    @Override
    public String toString() {
        return "ApTlvSignCounter { sTag = " + sTag + ", mCounter = "
                + mCounter + " }";
    }
    
    @Override
    public void validate() {
        Checks.checkNotNull("mCounter is NULL", mCounter);
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private Integer mCounter;
        
        private Builder(final int counter) {
            mCounter = counter;
        }
        
        @Override
        public ApTlvSignCounter build() {
            final ApTlvSignCounter apTlvSignCounter =
                    new ApTlvSignCounter(this);
            apTlvSignCounter.validate();
            return apTlvSignCounter;
        }
    }
    
    private static final short sTag = 0x46;
}
