/*
 * Holds a server assertion over an auth token: a nonce, the token, a signature and a list of
 * certificates, nested in that order inside one tagged element. The byte constructor reads the
 * three fixed elements and then every following certificate element, and encode() writes them back
 * in the same sequence, so the two must change together. The Builder takes all four parts at once,
 * and build() validates them before returning.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvServerAuthAuthTokenAssertion implements Tlv {

    private static final short sTag = 14622;

    private final TlvAuthAuthToken tlvAuthAuthToken;
    private final TlvNonce tlvNonce;
    private final TlvSignature tlvSignature;
    private final List<TlvCertificate> tlvCertificates;

    private TlvServerAuthAuthTokenAssertion(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthAuthToken = builder.tlvAuthAuthToken;
        this.tlvSignature = builder.tlvSignature;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvServerAuthAuthTokenAssertion(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // Reading order is nonce, token, signature. Each getTlv result goes to the next
        // constructor, so reordering these lines would feed an element to the wrong type.
        tlvNonce = new TlvNonce(decoder.getTlv());
        tlvAuthAuthToken = new TlvAuthAuthToken(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
        // The list is always created, so an element with no trailing certificates decodes to an
        // empty list rather than null. The loop stops at the first element whose tag is not 10509.
        tlvCertificates = new ArrayList<>();
        while (decoder.isTag((short) 10509)) {
            tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
        }
    }

    public static Builder newBuilder(TlvNonce tlvNonce, TlvAuthAuthToken tlvAuthAuthToken, TlvSignature tlvSignature, List<TlvCertificate> tlvCertificates) {
        return new Builder(tlvNonce, tlvAuthAuthToken, tlvSignature, tlvCertificates);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthAuthToken.encode());
        encoder.putValue(tlvSignature.encode());
        for (TlvCertificate certificate : tlvCertificates) {
            encoder.putValue(certificate.encode());
        }
        return encoder.encode();
    }

    public TlvAuthAuthToken getTlvAuthAuthToken() {
        return tlvAuthAuthToken;
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();
        if (tlvAuthAuthToken == null) {
            throw new IllegalArgumentException("tlvAuthAuthTokenData is null");
        }
        tlvAuthAuthToken.validate();
        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();
        // Certificates may be an empty list but not null, and each entry present is validated in
        // turn.
        if (tlvCertificates == null) {
            throw new IllegalArgumentException("tlvCertificates is null");
        }
        for (TlvCertificate certificate : tlvCertificates) {
            certificate.validate();
        }
    }

    public static final class Builder {
        private final TlvNonce tlvNonce;
        private final TlvAuthAuthToken tlvAuthAuthToken;
        private final TlvSignature tlvSignature;
        private final List<TlvCertificate> tlvCertificates;

        /**
         * The constructor is private, so instances are made through newBuilder, which passes all
         * four parts in one call.
         */
        private Builder(TlvNonce tlvNonce, TlvAuthAuthToken tlvAuthAuthTokenData, TlvSignature tlvSignature, List<TlvCertificate> tlvCertificates) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthAuthToken = tlvAuthAuthTokenData;
            this.tlvSignature = tlvSignature;
            this.tlvCertificates = tlvCertificates;
        }

        public TlvServerAuthAuthTokenAssertion build() {
            TlvServerAuthAuthTokenAssertion tlv = new TlvServerAuthAuthTokenAssertion(this);
            tlv.validate();
            return tlv;
        }
    }
}
