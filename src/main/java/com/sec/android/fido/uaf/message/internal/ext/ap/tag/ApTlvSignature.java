/*
 * Holds a signature as raw bytes in a leaf TLV element with tag 0x06, created through the
 * validating Builder or decoded from an encoded element. The byte array passes through the Builder
 * and the getter without copying.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvSignature extends Tlv {
    
    private final byte[] mSignature;
    
    private ApTlvSignature(final Builder builder) {
        super(sTag);
        mSignature = builder.mSignature;
    }
    
    /**
     * Takes the element's value bytes as the signature without validating them.
     */
    public ApTlvSignature(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mSignature = decoder.getValue();
    }
    
    public static Builder newBuilder(final byte[] signature) {
        return new Builder(signature);
    }
    
    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        return encoder.putValue(mSignature).encode();
    }
    
    public byte[] getSignature() {
        return mSignature;
    }
    
    @Override
    public String toString() {
        return KeyUtil.appendBytes(new StringBuilder(
                "TlvSignature { sTag = " + sTag
                        + ", mSignature = "), mSignature, " }");
    }
    
    /**
     * Checks presence only, so an empty signature array passes.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mSignature is NULL", mSignature);
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private byte[] mSignature;
        
        private Builder(final byte[] signature) {
            mSignature = signature;
        }
        
        /**
         * Runs validate() before handing out the object, which the decoding constructor never
         * does.
         */
        @Override
        public ApTlvSignature build() {
            final ApTlvSignature apTlvSignature = new ApTlvSignature(this);
            apTlvSignature.validate();
            return apTlvSignature;
        }
    }
    
    /**
     * Tag value used by both encode() and the decoding constructor.
     */
    private static final short sTag = 0x06;
}
