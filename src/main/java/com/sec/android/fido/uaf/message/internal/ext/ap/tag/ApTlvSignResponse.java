/*
 * Models a TLV element with tag 0x02 that carries signed data, an algorithm element and a
 * signature element, with an optional encryption-algorithm element after them. The required
 * children are fixed when the Builder is created. The optional one is set through the Builder's
 * setter and copied in by build(), which then validates the whole tree. Decoding reads the three
 * required children in order and takes the optional one only when the next tag matches, so
 * encode() must keep it last.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvSignResponse extends Tlv {
    
    private final ApTlvSignedData mApTlvSignedData;
    
    private final ApTlvAlgorithm mApTlvAlgorithm;
    
    private final ApTlvSignature mApTlvSignature;
    
    private ApTlvEncryptAlgorithm mApTlvEncryptAlgorithm; // optional
    
    private ApTlvSignResponse(final Builder builder) {
        super(sTag);
        mApTlvSignedData = builder.mApTlvSignedData;
        mApTlvAlgorithm = builder.mApTlvAlgorithm;
        mApTlvSignature = builder.mApTlvSignature;
        mApTlvEncryptAlgorithm = builder.mApTlvEncryptAlgorithm;
    }
    
    /**
     * Reads signed data, algorithm and signature through three getTlv() calls in that order.
     * Unlike Builder.build(), no validation runs here.
     */
    public ApTlvSignResponse(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mApTlvSignedData = new ApTlvSignedData(decoder.getTlv());
        mApTlvAlgorithm = new ApTlvAlgorithm(decoder.getTlv());
        mApTlvSignature = new ApTlvSignature(decoder.getTlv());
        // A response without the optional child ends after the signature, so this tag probe
        // decides whether to read one more element. Otherwise the field stays null.
        if (decoder.isTag((short) 73)) {
            mApTlvEncryptAlgorithm = new ApTlvEncryptAlgorithm(
                    decoder.getTlv());
        }
    }
    
    public static Builder newBuilder(
            final ApTlvSignedData apTlvSignedData,
            final ApTlvAlgorithm apTlvAlgorithm,
            final ApTlvSignature apTlvSignature) {
        return new Builder(apTlvSignedData, apTlvAlgorithm, apTlvSignature);
    }
    
    @Override
    public byte[] encode() {
        // Writes the required children first and the optional one only when it is set. This
        // matches the decoder's expectation that the optional child appears last, if at all.
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(mApTlvSignedData.encode());
        encoder.putValue(mApTlvAlgorithm.encode());
        encoder.putValue(mApTlvSignature.encode());
        if (mApTlvEncryptAlgorithm != null) { // (Optional)
            encoder.putValue(mApTlvEncryptAlgorithm.encode());
        }
        return encoder.encode();
    }
    
    public ApTlvAlgorithm getApTlvAlgorithm() {
        return mApTlvAlgorithm;
    }
    
    public ApTlvEncryptAlgorithm getApTlvEncryptAlgorithm() {
        return mApTlvEncryptAlgorithm;
    }
    
    public ApTlvSignature getApTlvSignature() {
        return mApTlvSignature;
    }
    
    public ApTlvSignedData getApTlvSignedData() {
        return mApTlvSignedData;
    }
    
    @Override
    public String toString() {
        return "ApTlvSignResponse { sTag = " + sTag
                + ", mApTlvSignedData = " + mApTlvSignedData
                + ", mApTlvAlgorithm = " + mApTlvAlgorithm
                + ", mApTlvSignature = " + mApTlvSignature
                + ", mApTlvEncryptAlgorithm = " + mApTlvEncryptAlgorithm
                + " }";
    }
    
    /**
     * Required children are null-checked before their own validate() calls. The optional child is
     * checked only when present, so null is accepted for it.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mApTlvSignedData is NULL",
                mApTlvSignedData);
        mApTlvSignedData.validate();
        Checks.checkNotNull("mApTlvAlgorithm is NULL", mApTlvAlgorithm);
        mApTlvAlgorithm.validate();
        Checks.checkNotNull("mApTlvSignature is NULL", mApTlvSignature);
        mApTlvSignature.validate();
        if (mApTlvEncryptAlgorithm != null) {
            mApTlvEncryptAlgorithm.validate();
        }
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private ApTlvSignedData mApTlvSignedData;
        
        private ApTlvAlgorithm mApTlvAlgorithm;
        
        private ApTlvSignature mApTlvSignature;
        
        private ApTlvEncryptAlgorithm mApTlvEncryptAlgorithm; // optional
        
        private Builder(final ApTlvSignedData apTlvSignedData,
                final ApTlvAlgorithm apTlvAlgorithm,
                final ApTlvSignature apTlvSignature) {
            mApTlvSignedData = apTlvSignedData;
            mApTlvAlgorithm = apTlvAlgorithm;
            mApTlvSignature = apTlvSignature;
        }
        
        @Override
        public ApTlvSignResponse build() {
            final ApTlvSignResponse apTlvSignResponse =
                    new ApTlvSignResponse(this);
            apTlvSignResponse.validate();
            return apTlvSignResponse;
        }
        
        /**
         * Has effect only if called before build(), because the response copies the builder's
         * fields when it is constructed. Later changes do not reach an already built response.
         */
        public void setApTlvEncryptAlgorithm(
                final ApTlvEncryptAlgorithm apTlvEncryptAlgorithm) {
            mApTlvEncryptAlgorithm = apTlvEncryptAlgorithm;
        }
    }
    
    private static final short sTag = 0x02;
}
