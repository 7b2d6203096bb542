/*
 * Models a TLV element with tag 0x01 holding a KRD element, an algorithm element and a signature
 * element, plus an optional encryption-algorithm element at the end. The Builder takes the three
 * required children up front and the optional one through a setter, and build() validates before
 * returning. Decoding reads the required children in order, then inspects the next tag to decide
 * whether the optional child is present. encode() writes the optional child only when it is set,
 * so an absent child decodes back as null.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRegisterResponse extends Tlv {
    
    private final ApTlvKrd mApTlvKrd;
    
    private final ApTlvAlgorithm mApTlvAlgorithm;
    
    private final ApTlvSignature mApTlvSignature;
    
    // (optional)
    private ApTlvEncryptAlgorithm mApTlvEncryptAlgorithm;
    
    private ApTlvRegisterResponse(final Builder builder) {
        super(sTag);
        mApTlvKrd = builder.mApTlvKrd;
        mApTlvAlgorithm = builder.mApTlvAlgorithm;
        mApTlvSignature = builder.mApTlvSignature;
        mApTlvEncryptAlgorithm = builder.mApTlvEncryptAlgorithm;
    }
    
    public ApTlvRegisterResponse(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mApTlvKrd = new ApTlvKrd(decoder.getTlv());
        mApTlvAlgorithm = new ApTlvAlgorithm(decoder.getTlv());
        mApTlvSignature = new ApTlvSignature(decoder.getTlv());
        // The optional child can only follow the signature, so it is probed here after the three
        // required reads. When the next tag is not 73, the field stays null.
        if (decoder.isTag((short) 73)) {
            mApTlvEncryptAlgorithm =
                    new ApTlvEncryptAlgorithm(decoder.getTlv());
        }
    }
    
    public static Builder newBuilder(final ApTlvKrd apTlvKrd,
            final ApTlvAlgorithm apTlvAlgorithm,
            final ApTlvSignature apTlvSignature) {
        return new Builder(apTlvKrd, apTlvAlgorithm, apTlvSignature);
    }
    
    @Override
    public byte[] encode() {
        // Writes the children in the order the decoding constructor expects them. The optional
        // encryption algorithm must stay last, because decoding only looks for it after the
        // signature.
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(mApTlvKrd.encode());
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
    
    public ApTlvKrd getApTlvKrd() {
        return mApTlvKrd;
    }
    
    public ApTlvSignature getApTlvSignature() {
        return mApTlvSignature;
    }
    
    @Override
    public String toString() {
        return "ApTlvRegisterResponse { sTag = " + sTag
                + ", mApTlvKrd = " + mApTlvKrd
                + ", mApTlvAlgorithm = " + mApTlvAlgorithm
                + ", mApTlvSignature = " + mApTlvSignature
                + ", mApTlvEncryptAlgorithm = " + mApTlvEncryptAlgorithm
                + " }";
    }
    
    @Override
    public void validate() {
        Checks.checkNotNull("mApTlvKrd is NULL", mApTlvKrd);
        mApTlvKrd.validate();
        Checks.checkNotNull("mApTlvAlgorithm is NULL", mApTlvAlgorithm);
        mApTlvAlgorithm.validate();
        Checks.checkNotNull("mApTlvSignature is NULL", mApTlvSignature);
        mApTlvSignature.validate();
        // The optional child is validated only when present. Unlike the three required children, a
        // null here is accepted.
        if (mApTlvEncryptAlgorithm != null) {
            mApTlvEncryptAlgorithm.validate();
        }
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private ApTlvKrd mApTlvKrd;
        
        private ApTlvAlgorithm mApTlvAlgorithm;
        
        private ApTlvSignature mApTlvSignature;
        
        private ApTlvEncryptAlgorithm mApTlvEncryptAlgorithm;
        
        private Builder(final ApTlvKrd apTlvKrd,
                final ApTlvAlgorithm apTlvAlgorithm,
                final ApTlvSignature apTlvSignature) {
            mApTlvKrd = apTlvKrd;
            mApTlvAlgorithm = apTlvAlgorithm;
            mApTlvSignature = apTlvSignature;
        }
        
        @Override
        public ApTlvRegisterResponse build() {
            final ApTlvRegisterResponse response =
                    new ApTlvRegisterResponse(this);
            response.validate();
            return response;
        }
        
        /**
         * Takes effect only if called before build(), since the response copies the builder's
         * fields when it is constructed. Passing null leaves the child out of the encoding.
         */
        public void setApTlvEncryptAlgorithm(
                final ApTlvEncryptAlgorithm apTlvEncryptAlgorithm) {
            mApTlvEncryptAlgorithm = apTlvEncryptAlgorithm;
        }
    }
    
    /**
     * Tag written by encode() and required by the decoding constructor.
     */
    private static final short sTag = 0x01;
}
