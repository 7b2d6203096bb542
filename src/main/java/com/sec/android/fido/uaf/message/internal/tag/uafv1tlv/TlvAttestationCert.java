/*
 * Wraps one attestation certificate's bytes as a TLV element. Builder.build() stores and validates
 * the bytes, and the byte-array constructor decodes them without validating.
 * TlvAttestationBasicFull builds its certificate list from these elements, detecting them by the
 * tag number used here.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvAttestationCert extends Tlv {

    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 11781;


    //========================================
    // Private Final Field
    //========================================

    private final byte[] mCertificate;


    //========================================
    // Constructor
    //========================================

    private TlvAttestationCert(Builder builder) {

        // TlvAttestationBasicFull hard-codes this same number to find where its certificates
        // start. Changing it here breaks that decoding loop.
        super(sTag);

        mCertificate = builder.mCertificate;
    }

    public TlvAttestationCert(byte[] value) {

        super(sTag);

        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The whole element value becomes the certificate. Nothing here parses or checks the
        // certificate contents.
        mCertificate = decoder.getValue();
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(byte[] certificate) {
        return new Builder(certificate);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mCertificate)
                .encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Attestation certificate bytes.
     */
    public byte[] getCertificate() {
        return mCertificate;
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAttestationCert { sTag = " + sTag + ", mCertificate = " + mCertificate + " }";
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {
        // Only null is rejected; an empty array passes. The bytes are never parsed as a
        // certificate in this class.
        Checks.checkArgument(mCertificate != null, "mCertificate is NULL");
    }


    //========================================
    // Builder
    //========================================


    public static final class Builder extends Tlv.Builder {

        private byte[] mCertificate;

        private Builder(byte[] certificate) {
            mCertificate = certificate;
        }

        @Override
        public TlvAttestationCert build() {
            TlvAttestationCert tlvAttestationCert = new TlvAttestationCert(this);
            // build() validates first, so a Builder given a null certificate fails here and
            // returns no instance.
            tlvAttestationCert.validate();
            return tlvAttestationCert;
        }

    }
}
