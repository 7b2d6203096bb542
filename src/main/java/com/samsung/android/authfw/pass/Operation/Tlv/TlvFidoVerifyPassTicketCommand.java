/*
 * Carries the elements of one command as typed TLV objects and converts them in both directions.
 * The byte-array constructor decodes an encoded command, while the Builder assembles one from
 * parts, validates it and returns it. Decoding and encode walk the same fixed order: nonce,
 * optional auth token, challenge, ticket, optional offline policy, optional current time,
 * signature, access token, then any number of certificates. Because of that shared order, both
 * sides must change together. validate ties the three optional elements to each other.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvFidoVerifyPassTicketCommand implements Tlv {
    /**
     * Outer tag passed to both TlvDecoder.newDecoder and TlvEncoder.newEncoder, so decoding and
     * encoding frame the command under the same tag.
     */
    private static final short sTag = 0x3517;
    private final TlvNonce tlvNonce;
    /**
     * Optional: null when the decoded bytes lack it or the builder never set it, and encode then
     * writes nothing for it.
     */
    private final TlvAuthAuthToken tlvAuthAuthToken;
    private final TlvFidoChallenge tlvFidoChallenge;
    private final TlvFidoPassAuthTicket tlvFidoPassAuthTicket;
    /**
     * Optional like the auth token; validate requires it to appear together with the current time.
     */
    private final TlvTicketOfflineModePolicy tlvTicketOfflineModePolicy;
    private final TlvTime tlvCurrentTime;
    private final TlvSignature tlvSignature;
    private final TlvAccessToken tlvAccessToken;
    /**
     * Zero or more certificates, kept in the order they were decoded or supplied; after decoding
     * it is never null, and an empty list means no certificate element followed.
     */
    private final List<TlvCertificate> tlvCertificates;

    public TlvFidoVerifyPassTicketCommand(byte[] encodedBytes) {
        // Each getTlv call takes the next element, so the reads below must follow the order encode
        // writes.
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encodedBytes);
        tlvNonce = new TlvNonce(tlvDecoder.getTlv());
        // Peeks at the next element's tag to decide whether the optional auth token is present;
        // when it is absent, the next getTlv reads the challenge instead. For example, a nonce
        // followed directly by a challenge leaves tlvAuthAuthToken null.
        if (tlvDecoder.isTag((short) 0x291D)) {
            this.tlvAuthAuthToken = new TlvAuthAuthToken(tlvDecoder.getTlv());
        } else {
            this.tlvAuthAuthToken = null;
        }
        tlvFidoChallenge = new TlvFidoChallenge(tlvDecoder.getTlv());
        tlvFidoPassAuthTicket = new TlvFidoPassAuthTicket(tlvDecoder.getTlv());

        // Offline policy and current time are each detected by tag in the same way, and either may
        // be missing on its own here; only validate enforces their pairing.
        if (tlvDecoder.isTag((short) 0x2944)) {
            this.tlvTicketOfflineModePolicy = new TlvTicketOfflineModePolicy(tlvDecoder.getTlv());
        } else {
            this.tlvTicketOfflineModePolicy = null;
        }
        if (tlvDecoder.isTag((short) 0x2943)) {
            this.tlvCurrentTime = new TlvTime(tlvDecoder.getTlv());
        } else {
            this.tlvCurrentTime = null;
        }

        tlvSignature = new TlvSignature(tlvDecoder.getTlv());
        tlvAccessToken = new TlvAccessToken(tlvDecoder.getTlv());
        // Certificates are read last, one per matching tag, until the next tag differs; with no
        // certificate elements the list stays empty.
        tlvCertificates = new ArrayList<>();
        while (tlvDecoder.isTag((short) 0x290D)) {
            this.tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
        }
    }

    /**
     * Copies the builder's references as they are, including the certificate list object, so the
     * caller's list is shared with the command.
     */
    private TlvFidoVerifyPassTicketCommand(Builder builder) {
        tlvNonce = builder.tlvNonce;
        tlvAuthAuthToken = builder.tlvAuthAuthToken;
        tlvFidoChallenge = builder.tlvFidoChallenge;
        tlvFidoPassAuthTicket = builder.tlvFidoPassAuthTicket;
        tlvTicketOfflineModePolicy = builder.tlvTicketOfflineModePolicy;
        tlvCurrentTime = builder.tlvCurrentTime;
        tlvSignature = builder.tlvSignature;
        tlvAccessToken = builder.tlvAccessToken;
        tlvCertificates = builder.tlvCertificates;
    }

    /**
     * Takes every required element; the three optional ones are added through the Builder setters
     * before build.
     */
    public static Builder newBuilder(TlvNonce tlvNonce, TlvFidoChallenge tlvFidoChallenge, TlvFidoPassAuthTicket tlvFidoPassAuthTicket, TlvSignature tlvSignature, TlvAccessToken tlvAccessToken, List<TlvCertificate> tlvCertificates) {
        return new Builder(tlvNonce, tlvFidoChallenge, tlvFidoPassAuthTicket, tlvSignature, tlvAccessToken, tlvCertificates);
    }

    @Override
    public byte[] encode() {
        // Writes elements in the same order the decoding constructor reads them and skips null
        // optional ones, so their tags never appear in the output.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvNonce.encode());
        if (tlvAuthAuthToken != null) {
            tlvEncoder.putValue(tlvAuthAuthToken.encode());
        }
        tlvEncoder.putValue(tlvFidoChallenge.encode());
        tlvEncoder.putValue(tlvFidoPassAuthTicket.encode());
        if (tlvTicketOfflineModePolicy != null) {
            tlvEncoder.putValue(tlvTicketOfflineModePolicy.encode());
        }
        if (tlvCurrentTime != null) {
            tlvEncoder.putValue(tlvCurrentTime.encode());
        }
        tlvEncoder.putValue(tlvSignature.encode());
        tlvEncoder.putValue(tlvAccessToken.encode());
        for (TlvCertificate tlvCertificate: tlvCertificates) {
            tlvEncoder.putValue(tlvCertificate.encode());
        }

        return tlvEncoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvAuthAuthToken getTlvAuthAuthToken() {
        return tlvAuthAuthToken;
    }

    /**
     * Returns the stored list itself, so changes made through it alter what encode writes.
     */
    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvTime getTlvCurrentTime() {
        return tlvCurrentTime;
    }

    public TlvFidoChallenge getTlvFidoChallenge() {
        return tlvFidoChallenge;
    }

    public TlvFidoPassAuthTicket getTlvFidoPassAuthTicket() {
        return tlvFidoPassAuthTicket;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvTicketOfflineModePolicy getTlvTicketOfflineModePolicy() {
        return tlvTicketOfflineModePolicy;
    }

    @Override
    public String toString() {
        // Returns a fixed string, so no element contents appear in string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();

        if (tlvAuthAuthToken != null) {
            tlvAuthAuthToken.validate();
        }

        if (tlvFidoChallenge == null) {
            throw new IllegalArgumentException("tlvFidoChallenge is null");
        }
        tlvFidoChallenge.validate();

        if (tlvFidoPassAuthTicket == null) {
            throw new IllegalArgumentException("tlvFidoPassAuthTicket is null");
        }
        tlvFidoPassAuthTicket.validate();

        // Offline policy and current time must come together, and both need the auth token. For
        // example, a policy without a time fails with "tlvCurrentTime is required", while an auth
        // token alone passes.
        if (tlvTicketOfflineModePolicy != null) {
            if (tlvAuthAuthToken == null) {
                throw new IllegalArgumentException("tlvAuthAuthToken is required");
            }
            if (tlvCurrentTime == null) {
                throw new IllegalArgumentException("tlvCurrentTime is required");
            }
            tlvTicketOfflineModePolicy.validate();
        }

        if (tlvCurrentTime != null) {
            if (tlvAuthAuthToken == null) {
                throw new IllegalArgumentException("tlvAuthAuthToken is required");
            }
            if (tlvTicketOfflineModePolicy == null) {
                throw new IllegalArgumentException("tlvTicketOfflineModePolicy is required");
            }
            tlvCurrentTime.validate();
        }

        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();

        if (tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        tlvAccessToken.validate();

        // An empty list passes; only a null list is rejected, and each present certificate is
        // validated in turn.
        if (tlvCertificates == null) {
            throw new IllegalArgumentException("tlvCertificates is null");
        }
        for (TlvCertificate tlvCertificate: tlvCertificates) {
            tlvCertificate.validate();
        }
    }

    public static final class Builder {
        private final TlvNonce tlvNonce;
        private TlvAuthAuthToken tlvAuthAuthToken;
        private final TlvFidoChallenge tlvFidoChallenge;
        private final TlvFidoPassAuthTicket tlvFidoPassAuthTicket;
        private TlvTicketOfflineModePolicy tlvTicketOfflineModePolicy;
        private TlvTime tlvCurrentTime;
        private final TlvSignature tlvSignature;
        private final TlvAccessToken tlvAccessToken;
        private final List<TlvCertificate> tlvCertificates;

        private Builder(TlvNonce tlvNonce, TlvFidoChallenge tlvFidoChallenge, TlvFidoPassAuthTicket tlvFidoPassAuthTicket, TlvSignature tlvSignature, TlvAccessToken tlvAccessToken, List<TlvCertificate> tlvCertificates) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthAuthToken = null;
            this.tlvFidoChallenge = tlvFidoChallenge;
            this.tlvFidoPassAuthTicket = tlvFidoPassAuthTicket;
            this.tlvSignature = tlvSignature;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvCertificates = tlvCertificates;
        }

        public Builder setTlvAuthAuthToken(TlvAuthAuthToken tlvAuthAuthToken) {
            this.tlvAuthAuthToken = tlvAuthAuthToken;
            return this;
        }

        public Builder setTlvCurrentTime(TlvTime tlvCurrentTime) {
            this.tlvCurrentTime = tlvCurrentTime;
            return this;
        }

        public Builder setTlvTicketOfflineModePolicy(TlvTicketOfflineModePolicy tlvTicketOfflineModePolicy) {
            this.tlvTicketOfflineModePolicy = tlvTicketOfflineModePolicy;
            return this;
        }

        /**
         * build validates before returning, so a Builder missing a required element throws
         * IllegalArgumentException instead of yielding a command.
         */
        public TlvFidoVerifyPassTicketCommand build() {
            TlvFidoVerifyPassTicketCommand instance = new TlvFidoVerifyPassTicketCommand(this);
            instance.validate();
            return instance;
        }
    }
}
