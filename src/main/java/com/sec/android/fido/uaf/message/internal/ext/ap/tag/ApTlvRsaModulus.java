/*
 * Wraps raw modulus bytes as a leaf TLV element with tag 0x43, created through the validating
 * Builder or decoded from an encoded element's value. The array is kept by reference through the
 * Builder, the field and the getter, so outside changes to it show up in later encodings.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRsaModulus extends Tlv {
    
    private final byte[] mRsaModulus;
    
    private ApTlvRsaModulus(final Builder builder) {
        super(sTag);
        mRsaModulus = builder.mRsaModulus;
    }
    
    /**
     * Stores the decoded value bytes directly as the modulus. Unlike Builder.build(), this path
     * skips validate().
     */
    public ApTlvRsaModulus(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mRsaModulus = decoder.getValue();
    }
    
    public static Builder newBuilder(final byte[] rsaModulus) {
        return new Builder(rsaModulus);
    }
    
    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        return encoder.putValue(mRsaModulus).encode();
    }
    
    public byte[] getRsaModulus() {
        return mRsaModulus;
    }
    
    @Override
    public String toString() {
        return KeyUtil.appendBytes(new StringBuilder(
                "ApTlvRsaModulus { sTag = " + sTag
                        + ", mRsaModulus = "), mRsaModulus, " }");
    }
    
    /**
     * Checks only that the array exists; its length and contents are not inspected, so an empty
     * modulus passes.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mRsaModulus is NULL", mRsaModulus);
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private byte[] mRsaModulus;
        
        private Builder(final byte[] rsaModulus) {
            mRsaModulus = rsaModulus;
        }
        
        /**
         * Validation happens here, after construction, so every Builder-made instance has passed
         * the null check.
         */
        @Override
        public ApTlvRsaModulus build() {
            final ApTlvRsaModulus apTlvRsaModulus = new ApTlvRsaModulus(this);
            apTlvRsaModulus.validate();
            return apTlvRsaModulus;
        }
    }
    
    /**
     * Tag value used by encode() and checked by the decoding constructor.
     */
    private static final short sTag = 0x43;
}
