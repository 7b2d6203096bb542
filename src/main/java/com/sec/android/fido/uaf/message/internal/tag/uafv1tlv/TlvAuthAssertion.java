/*
 * Represents an authentication assertion as one TLV element: a nested signed-data element followed
 * by a nested signature element. Builder.build() stores both and validates them, which runs each
 * nested element's own validate(). The byte-array constructor decodes both in order without
 * validation. encode() writes them in the same order: signed data first, then signature.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAuthAssertion extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 15874;


    //========================================
    // Private Final Field
    //========================================

    private final TlvSignedData mTlvSignedData;
    private final TlvSignature mTlvSignature;


    //========================================
    // Constructor
    //========================================

    private TlvAuthAssertion(Builder builder) {

        // This tag identifies the assertion wrapper. The nested elements carry their own tags,
        // which their classes handle.
        super(sTag);

        mTlvSignedData = builder.mTlvSignedData;
        mTlvSignature = builder.mTlvSignature;
    }

    public TlvAuthAssertion(byte[] value) {

        super(sTag);

        /*
         * Create value decoder.
         * Create value fields.
         */
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The signed data must come first and the signature second. Swapping these two reads gives
        // a decoding failure or wrong fields, depending on what each nested class checks.
        mTlvSignedData = new TlvSignedData(decoder.getTlv());
        mTlvSignature = new TlvSignature(decoder.getTlv());
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(TlvSignedData tlvSignedData, TlvSignature tlvSignature) {
        return new Builder(tlvSignedData, tlvSignature);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        // The signed data is written before the signature to match the read order in the decoding
        // constructor.
        return TlvEncoder.newEncoder(sTag)
                .putValue(mTlvSignedData.encode())
                .putValue(mTlvSignature.encode())
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Signature over the signed data.
     */
    public TlvSignature getTlvSignature() {
        return mTlvSignature;
    }

    /**
     * Signed data of the assertion.
     */
    public TlvSignedData getTlvSignedData() {
        return mTlvSignedData;
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAuthAssertion { sTag = " + sTag + ", mTlvSignedData = " + mTlvSignedData + ", mTlvSignature = " + mTlvSignature + " }";
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {
        Checks.checkNotNull("mTlvSignedData is NULL", mTlvSignedData);
        // Each null check comes before the matching nested validate() call, which would otherwise
        // dereference a null field.
        mTlvSignedData.validate();
        Checks.checkNotNull("mTlvSignature is NULL", mTlvSignature);
        mTlvSignature.validate();
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private TlvSignedData mTlvSignedData;
        private TlvSignature mTlvSignature;

        private Builder(TlvSignedData tlvSignedData, TlvSignature tlvSignature) {
            mTlvSignedData = tlvSignedData;
            mTlvSignature = tlvSignature;
        }

        @Override
        public TlvAuthAssertion build() {
            TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(this);
            // Validation covers both nested elements before the instance is returned, so any
            // nested failure comes out of build().
            tlvAuthAssertion.validate();
            return tlvAuthAssertion;
        }

    }
}
