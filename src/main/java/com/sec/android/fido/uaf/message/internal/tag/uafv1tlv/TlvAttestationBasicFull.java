/*
 * Represents full basic attestation as one TLV element: a nested signature element followed by one
 * or more attestation certificate elements. Decoding reads the signature first, then takes
 * certificate elements while the next tag matches TlvAttestationCert's tag. encode() writes the
 * signature and then each certificate in list order, which is the layout the decoder expects.
 * Builder copies the caller's list and validates it; validation also reaches the nested signature
 * and every certificate. The decoding constructor checks nothing.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvAttestationBasicFull extends Tlv {


    //========================================
    // Static Final Field
    //========================================

    private static final short sTag = 15879;


    //========================================
    // Private Final Field
    //========================================

    private final TlvSignature mTlvSignature;
    /**
     * This is an ArrayList on both construction paths. Callers only ever see an immutable copy of
     * it.
     */
    private final List<TlvAttestationCert> mTlvAttestationCertList;


    //========================================
    // Constructor
    //========================================

    private TlvAttestationBasicFull(Builder builder) {

        super(sTag);

        mTlvSignature = builder.mTlvSignature;
        mTlvAttestationCertList = builder.mTlvAttestationCertList;
    }

    public TlvAttestationBasicFull(byte[] value) {

        super(sTag);

        /*
         * Create value decoder.
         * Create value fields.
         */
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The signature must be the first nested element. Reading it here leaves the decoder at
        // the certificates for the loop below.
        mTlvSignature = new TlvSignature(decoder.getTlv());
        // The list starts empty, so a value with no certificate elements still yields a list.
        // validate() later rejects it as EMPTY.
        mTlvAttestationCertList = new ArrayList<>();
        // Read attestation certificates while the next tag is an attestation certificate
        while (decoder.isTag((short) 11781)) {
            // The literal 11781 equals TlvAttestationCert.sTag. Certificates are added in wire
            // order, and an element with any other tag ends the list.
            mTlvAttestationCertList.add(new TlvAttestationCert(decoder.getTlv()));
        }
    }


    //========================================
    // Public Static Method
    //========================================

    public static Builder newBuilder(TlvSignature tlvSignature, List<TlvAttestationCert> tlvAttestationCertList) {
        return new Builder(tlvSignature, tlvAttestationCertList);
    }


    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public byte[] encode() {

        /*
         * Create value encoder.
         */
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        /*
         * Encode value fields.
         */
        encoder.putValue(mTlvSignature.encode());
        // Certificates follow the signature in list order. Writing them before the signature would
        // break the decoding constructor, which reads the signature first.
        for (TlvAttestationCert item : mTlvAttestationCertList) {
            encoder.putValue(item.encode());
        }

        return encoder.encode();
    }


    //========================================
    // Public Method
    //========================================

    /**
     * Each attestation certificate is encoded as
     * a TlvAttestationCert object
     */
    public List<TlvAttestationCert> getAttestationCertList() {
        // Returns a Guava immutable copy, so callers cannot change the stored list. copyOf throws
        // if the list holds a null element.
        return ImmutableList.copyOf(mTlvAttestationCertList);
    }

    /**
     * Signature
     */
    public TlvSignature getSignature() {
        return mTlvSignature;
    }


    //========================================
    // Override Method for Object
    //========================================

    @Override
    public String toString() {
        return "TlvAttestationBasicFull { sTag = " + sTag + ", mTlvSignature = " + mTlvSignature + ", mTlvAttestationCert = " + mTlvAttestationCertList + " }";
    }

    //========================================
    // Override Method for Tlv
    //========================================

    @Override
    public void validate() {
        Checks.checkNotNull("mTlvSignature is NULL", mTlvSignature);
        mTlvSignature.validate();
        Checks.checkNotNull("mTlvAttestationCertList is NULL", mTlvAttestationCertList);
        // An empty list would pass the loop below, so it is rejected here to require at least one
        // certificate.
        Checks.checkArgument(!mTlvAttestationCertList.isEmpty(), "mTlvAttestationCertList is EMPTY");
        for (TlvAttestationCert item : mTlvAttestationCertList) {
            item.validate();
        }
    }


    //========================================
    // Builder
    //========================================

    public static final class Builder extends Tlv.Builder {

        private TlvSignature mTlvSignature;
        private List<TlvAttestationCert> mTlvAttestationCertList;

        private Builder(TlvSignature tlvSignature, List<TlvAttestationCert> tlvAttestationCertList) {
            mTlvSignature = tlvSignature;
            // Copies the caller's list, so later edits to it do not reach the built instance. A
            // null list throws here, before validate() can run.
            mTlvAttestationCertList = new ArrayList<>(tlvAttestationCertList);
        }

        @Override
        public TlvAttestationBasicFull build() {
            TlvAttestationBasicFull tlvAttestationBasicFull = new TlvAttestationBasicFull(this);
            // Validating inside build() covers the signature and every certificate before the
            // instance is returned.
            tlvAttestationBasicFull.validate();
            return tlvAttestationBasicFull;
        }

    }
}
