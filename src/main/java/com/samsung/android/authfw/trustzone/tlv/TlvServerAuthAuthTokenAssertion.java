/*
 * Represents a server assertion as a TLV element tagged 14622 that carries a nonce, an auth token,
 * a signature and a trailing run of certificates. Builder input is stored as given and checked by
 * build through validate. Parsed input is read in the same order that encode writes it. Unlike the
 * sign-up response, the certificate list here may be empty.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvServerAuthAuthTokenAssertion implements Tlv{
    private static final short sTag = 14622;

    private final TlvNonce tlvNonce;

    private final TlvAuthAuthToken tlvAuthAuthToken;

    private final TlvSignature tlvSignature;

    /**
     * Keeps the list reference it was given; neither the builder nor the getter copies it, so
     * changes made through either are seen here.
     */
    private final List<TlvCertificate> tlvCertificates;

    private TlvServerAuthAuthTokenAssertion(Builder builder) {
        tlvNonce = builder.tlvNonce;
        tlvAuthAuthToken = builder.tlvAuthAuthToken;
        tlvSignature = builder.tlvSignature;
        tlvCertificates = builder.tlvCertificates;
    }

    public static Builder newBuilder(TlvNonce tlvNonce, TlvAuthAuthToken tlvAuthAuthToken,
            TlvSignature tlvSignature, List<TlvCertificate> tlvCertificates) {
        return new Builder(tlvNonce, tlvAuthAuthToken, tlvSignature, tlvCertificates);
    }

    /**
     * Reads the three fixed children first, then takes each following element tagged 10509 as a
     * certificate until the next element has another tag. For example, a nonce, token, signature
     * and two certificate elements give a list of two.
     */
    public TlvServerAuthAuthTokenAssertion(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        tlvNonce = new TlvNonce(tlvDecoder.getTlv());
        tlvAuthAuthToken = new TlvAuthAuthToken(tlvDecoder.getTlv());
        tlvSignature = new TlvSignature(tlvDecoder.getTlv());

        tlvCertificates = new ArrayList<>();
        while (tlvDecoder.isTag((short) 10509)) {
            tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvNonce.encode());
        tlvEncoder.putValue(tlvAuthAuthToken.encode());
        tlvEncoder.putValue(tlvSignature.encode());
        // Certificates go last with no count, matching the tag-driven loop used when parsing; an
        // empty list writes nothing after the signature.
        for (TlvCertificate tlvCertificate : tlvCertificates) {
            tlvEncoder.putValue(tlvCertificate.encode());
        }
        return tlvEncoder.encode();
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

        // Only null is rejected; an empty list passes, and each certificate present must validate
        // on its own.
        if (tlvCertificates == null) {
            throw new IllegalArgumentException("tlvCertificates is null");
        }
        for (TlvCertificate tlvCertificate : tlvCertificates) {
            tlvCertificate.validate();
        }
    }

    public static final class Builder {
        private final TlvNonce tlvNonce;

        private final TlvAuthAuthToken tlvAuthAuthToken;

        private final TlvSignature tlvSignature;

        private final List<TlvCertificate> tlvCertificates;

        private Builder(TlvNonce tlvNonce, TlvAuthAuthToken tlvAuthAuthToken,
                TlvSignature tlvSignature, List<TlvCertificate> tlvCertificates) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthAuthToken = tlvAuthAuthToken;
            this.tlvSignature = tlvSignature;
            this.tlvCertificates = tlvCertificates;
        }

        /**
         * Validates after construction, so a null fixed part or a null list passed to newBuilder
         * is only reported here.
         */
        public TlvServerAuthAuthTokenAssertion build() {
            TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion =
                    new TlvServerAuthAuthTokenAssertion(this);
            tlvServerAuthAuthTokenAssertion.validate();
            return tlvServerAuthAuthTokenAssertion;
        }
    }
}
