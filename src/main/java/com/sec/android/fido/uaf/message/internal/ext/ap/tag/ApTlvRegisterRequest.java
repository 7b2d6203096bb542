/*
 * Models a TLV element with tag 0x21 that wraps register data, an algorithm element and a
 * signature element, in that fixed order. The Builder path assembles it from already-built
 * children and validates the result in build(). The byte-array path decodes an encoded form
 * without validating. encode() and the decoding constructor walk the children in the same
 * sequence, so changing one requires changing the other, and validate() recurses into every child.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRegisterRequest extends Tlv {
    
    private final ApTlvRegisterData mApTlvRegisterData;
    
    private final ApTlvAlgorithm mApTlvAlgorithm;
    
    private final ApTlvSignature mApTlvSignature;
    
    /**
     * Reachable only through Builder.build(), which validates the object after this constructor
     * returns. No checks happen here.
     */
    private ApTlvRegisterRequest(final Builder builder) {
        super(sTag);
        mApTlvRegisterData = builder.mApTlvRegisterData;
        mApTlvAlgorithm = builder.mApTlvAlgorithm;
        mApTlvSignature = builder.mApTlvSignature;
    }
    
    /**
     * Calls getTlv() three times and hands the results to the register-data, algorithm and
     * signature decoders in that order. The input must therefore list the children in the order
     * encode() writes them.
     */
    public ApTlvRegisterRequest(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mApTlvRegisterData = new ApTlvRegisterData(decoder.getTlv());
        mApTlvAlgorithm = new ApTlvAlgorithm(decoder.getTlv());
        mApTlvSignature = new ApTlvSignature(decoder.getTlv());
    }
    
    public static Builder newBuilder(
            final ApTlvRegisterData apTlvRegisterData,
            final ApTlvAlgorithm apTlvAlgorithm,
            final ApTlvSignature apTlvSignature) {
        return new Builder(
                apTlvRegisterData, apTlvAlgorithm, apTlvSignature);
    }
    
    /**
     * Concatenates the encodings of the three children inside one element tagged 0x21. A null
     * child would throw a NullPointerException on its encode() call, which build() guards against
     * by validating first.
     */
    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(mApTlvRegisterData.encode());
        encoder.putValue(mApTlvAlgorithm.encode());
        encoder.putValue(mApTlvSignature.encode());
        return encoder.encode();
    }
    
    public ApTlvAlgorithm getApTlvAlgorithm() {
        return mApTlvAlgorithm;
    }
    
    public ApTlvRegisterData getApTlvRegisterData() {
        return mApTlvRegisterData;
    }
    
    public ApTlvSignature getApTlvSignature() {
        return mApTlvSignature;
    }
    
    @Override
    public String toString() {
        return "ApTlvRegisterRequest { sTag = " + sTag
                + ", mApTlvRegisterData = " + mApTlvRegisterData
                + ", mApTlvAlgorithm = " + mApTlvAlgorithm
                + ", mApTlvSignature = " + mApTlvSignature + " }";
    }
    
    /**
     * Every child is required: each is null-checked and then validated, in the same order used for
     * encoding.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mApTlvRegisterData is NULL",
                mApTlvRegisterData);
        mApTlvRegisterData.validate();
        Checks.checkNotNull("mApTlvAlgorithm is NULL",
                mApTlvAlgorithm);
        mApTlvAlgorithm.validate();
        Checks.checkNotNull("mApTlvSignature is NULL", mApTlvSignature);
        mApTlvSignature.validate();
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private ApTlvRegisterData mApTlvRegisterData;
        
        private ApTlvAlgorithm mApTlvAlgorithm;
        
        private ApTlvSignature mApTlvSignature;
        
        private Builder(final ApTlvRegisterData apTlvRegisterData,
                final ApTlvAlgorithm apTlvAlgorithm,
                final ApTlvSignature apTlvSignature) {
            mApTlvRegisterData = apTlvRegisterData;
            mApTlvAlgorithm = apTlvAlgorithm;
            mApTlvSignature = apTlvSignature;
        }
        
        @Override
        public ApTlvRegisterRequest build() {
            final ApTlvRegisterRequest apTlvRegisterRequest =
                    new ApTlvRegisterRequest(this);
            apTlvRegisterRequest.validate();
            return apTlvRegisterRequest;
        }
    }
    
    private static final short sTag = 0x21;
}
