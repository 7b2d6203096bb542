/*
 * Wraps a single nested TlvSignature in its own TLV element, without the certificate list that
 * TlvAttestationBasicFull carries. Builder.build() stores the signature and validates it, which
 * also runs the signature's own checks. The byte-array constructor decodes the nested element
 * without validation. encode() nests the signature's encoding as this element's value.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAttestationBasicSurrogate extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 15880;


    //========================================
    // Private Final Field
    //========================================

    private final TlvSignature mTlvSignature;


    //========================================
    // Constructor
    //========================================

    private TlvAttestationBasicSurrogate(Builder builder) {

        // This tag differs from TlvAttestationBasicFull's tag, which is how the two attestation
        // forms can be told apart.
        super(sTag);

        mTlvSignature = builder.mTlvSignature;
    }

    public TlvAttestationBasicSurrogate(byte[] value) {

        super(sTag);

        /*
         * Create value decoder.
         * Create value fields.
         */
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // Only the first nested element is read and parsed as a signature. Anything after it in
        // the value is not read.
        mTlvSignature = new TlvSignature(decoder.getTlv());
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(TlvSignature tlvSignature) {
        return new Builder(tlvSignature);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        // The signature is encoded first and then embedded whole, so this element's value is
        // exactly the signature's full TLV encoding.
        return TlvEncoder.newEncoder(sTag)
                .putValue(mTlvSignature.encode())
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Signature
     */
    public TlvSignature getTlvSignature() {
        return mTlvSignature;
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAttestationBasicSurrogate { sTag = " + sTag + ", mTlvSignature = " + mTlvSignature + " }";
    }

    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {
        Checks.checkNotNull("mTlvSignature is NULL", mTlvSignature);
        // The null check must come before this call, which dereferences the signature and runs its
        // own checks.
        mTlvSignature.validate();
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private TlvSignature mTlvSignature;

        private Builder(TlvSignature tlvSignature) {
            mTlvSignature = tlvSignature;
        }

        @Override
        public TlvAttestationBasicSurrogate build() {
            TlvAttestationBasicSurrogate tlvAttestationBasicSurrogate = new TlvAttestationBasicSurrogate(this);
            // The nested signature is validated as part of build(), so a failure there also
            // propagates out of build().
            tlvAttestationBasicSurrogate.validate();
            return tlvAttestationBasicSurrogate;
        }

    }
}
