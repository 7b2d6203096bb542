/*
 * Wraps a raw byte array as a leaf TLV element with tag 0x44, built either through the validating
 * Builder or by decoding an encoded element's value. The Builder and the getter pass the array
 * through without copying, so the caller and this object share it.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRsaExponent extends Tlv {
    
    private final byte[] mRsaExponent;
    
    private ApTlvRsaExponent(final Builder builder) {
        super(sTag);
        mRsaExponent = builder.mRsaExponent;
    }
    
    /**
     * Takes the element's value bytes as the exponent. No validation runs on this path.
     */
    public ApTlvRsaExponent(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mRsaExponent = decoder.getValue();
    }
    
    public static Builder newBuilder(final byte[] rsaExponent) {
        return new Builder(rsaExponent);
    }
    
    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        return encoder.putValue(mRsaExponent).encode();
    }
    
    public byte[] getRsaExponent() {
        return mRsaExponent;
    }
    
    @Override
    public String toString() {
        return KeyUtil.appendBytes(new StringBuilder(
                "ApTlvRsaExponent { sTag = " + sTag
                        + ", mRsaExponent = "), mRsaExponent, " }");
    }
    
    /**
     * Only presence is checked: an empty array passes, and no length or value rules apply.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mRsaExponent is NULL", mRsaExponent);
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private byte[] mRsaExponent;
        
        private Builder(final byte[] rsaExponent) {
            mRsaExponent = rsaExponent;
        }
        
        /**
         * Runs validate() before handing out the object, which the decoding constructor never
         * does.
         */
        @Override
        public ApTlvRsaExponent build() {
            final ApTlvRsaExponent apTlvRsaExponent = new ApTlvRsaExponent(this);
            apTlvRsaExponent.validate();
            return apTlvRsaExponent;
        }
    }
    
    /**
     * Tag value shared by encode() and the decoding constructor.
     */
    private static final short sTag = 0x44;
}
