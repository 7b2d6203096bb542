/*
 * Wraps the authenticator attestation ID bytes as a single-value TLV element. An instance comes
 * from one of two paths: Builder.build(), which stores the caller's bytes and then runs
 * validate(), or the byte-array constructor, which decodes an encoded element and runs no checks.
 * encode() writes the stored bytes back as the element's value under the same tag the decoder
 * expects.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public final class TlvAaid extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 11787;


    //========================================
    // Private Final Field
    //========================================

    private final byte[] mAaid;


    //========================================
    // Constructor
    //========================================

    private TlvAaid(Builder builder) {

        // sTag goes to the superclass here and to both TlvDecoder and TlvEncoder below, so
        // building, decoding and encoding all agree on the element type.
        super(sTag);

        mAaid = builder.mAaid;
    }

    public TlvAaid(byte[] value) {

        super(sTag);

        // The whole value of the element becomes the ID. No validation happens on this path, so a
        // decoded instance should go through validate() before its bytes are relied on.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        mAaid = decoder.getValue();
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(byte[] aaid) {
        return new Builder(aaid);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mAaid)
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Authenticator attestation ID.
     */
    public byte[] getAaid() {
        return mAaid;
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAaid { sTag = " + sTag + ", mAaid = " + new String(mAaid) + " }";
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {
        Checks.checkNotNull("mAaid is NULL", mAaid);
        // The null check has to come first because this line turns the bytes into a String before
        // TypeValidator.isValidAaid judges the format.
        Checks.checkArgument(TypeValidator.isValidAaid(new String(mAaid)), "aaid is INVALID format : " + new String(mAaid));
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private byte[] mAaid;

        private Builder(byte[] aaid) {
            mAaid = aaid;
        }

        @Override
        public TlvAaid build() {
            TlvAaid tlvAaid = new TlvAaid(this);
            // validate() runs before the instance is returned, so any check failure comes out of
            // build() and no instance is handed back.
            tlvAaid.validate();
            return tlvAaid;
        }

    }
}
