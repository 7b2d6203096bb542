/*
 * Wraps one registration assertion: a key registration data element followed by one attestation
 * element, in either the full or the surrogate basic form. The byte constructor decodes the two
 * children in that order and picks the attestation class by testing the next tag. encode writes
 * them back in the same order. Builder takes both children at once and validates the result before
 * returning it.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvRegAssertion extends Tlv {

    private static final short sTag = 15873;

    private final TlvKrd mTlvKrd;
    private final Tlv mTlvAttestation; // TlvAttestationBasicFull | TlvAttestationBasicSurrogate

    private TlvRegAssertion(final Builder builder) {
        super(sTag);

        mTlvKrd = builder.mTlvKrd;
        mTlvAttestation = builder.mTlvAttestation;
    }

    public TlvRegAssertion(final byte[] valueBytes) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueBytes);

        mTlvKrd = new TlvKrd(decoder.getTlv());

        // 15879: full basic attestation, anything else is decoded as surrogate
        if(decoder.isTag((short) 15879)){
            mTlvAttestation = new TlvAttestationBasicFull(decoder.getTlv());
        } else{
            mTlvAttestation = new TlvAttestationBasicSurrogate(decoder.getTlv());
        }
    }

    public static Builder newBuilder(final TlvKrd tlvKrd, final Tlv tlvAttestation) {
        return new Builder(tlvKrd, tlvAttestation);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mTlvKrd.encode());

        // When no attestation is held, the encoded value contains only the key registration data.
        if (mTlvAttestation != null) {
            encoder.putValue(mTlvAttestation.encode());
        }

        return encoder.encode();
    }

    /**
     * Despite the name, this returns whichever attestation is held, full or surrogate, so callers
     * must check its class before treating it as the full form.
     */
    public Tlv getTlvAttestationBasicFull() {
        return mTlvAttestation;
    }

    public TlvKrd getTlvKrd() {
        return mTlvKrd;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("TlvRegAssertion {");
        buf.append(" sTag = ");
        buf.append(sTag);
        buf.append(", mTlvKrd = ");
        buf.append(mTlvKrd);
        buf.append(", mTlvAttestationBasicFull = ");
        buf.append(mTlvAttestation);
        buf.append(" }");
        return buf.toString();
    }

    /**
     * Both children are required; each is checked for null and then asked to validate itself,
     * which descends through the whole key registration tree.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mTlvKrd is NULL", mTlvKrd);
        mTlvKrd.validate();

        Checks.checkNotNull("mTlvAttestation is NULL", mTlvAttestation);
        mTlvAttestation.validate();
    }

    public static final class Builder extends Tlv.Builder {

        private TlvKrd mTlvKrd;
        private final Tlv mTlvAttestation; // TlvAttestationBasicFull | TlvAttestationBasicSurrogate

        private Builder(final TlvKrd tlvKrd, final Tlv tlvAttestation) {
            mTlvKrd = tlvKrd;
            mTlvAttestation = tlvAttestation;
        }

        @Override
        public TlvRegAssertion build() {
            final TlvRegAssertion tlvRegAssertion = new TlvRegAssertion(this);
            tlvRegAssertion.validate();
            return tlvRegAssertion;
        }
    }
}
