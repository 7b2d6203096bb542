/*
 * Represents the reply to challenge generation as one TLV. It holds a status code first and, only
 * when that code is 0, a client challenge, a signature, an optional access-control-list key handle
 * and zero or more certificates, in that order. encode writes this sequence and the byte
 * constructor reads it, and both branch on the status value. Builder instances are checked by
 * validate on build; parsed instances are not, so callers must validate them if needed.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvClientGenerateChallengeResponse implements Tlv {
    private static final short sTag = (short) 14107;
    private final TlvStatusCode tlvStatusCode;
    private TlvClientChallenge tlvClientChallenge;
    private TlvSignature tlvSignature;
    private TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;
    /**
     * Null when no certificate is present. validate treats a non-null empty list as invalid, so
     * absence must be expressed as null.
     */
    private List<TlvCertificate> tlvCertificates;

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvClientChallenge tlvClientChallenge;
        private TlvSignature tlvSignature;
        private TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;
        private List<TlvCertificate> tlvCertificates;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvClientGenerateChallengeResponse build() {
            TlvClientGenerateChallengeResponse instance = new TlvClientGenerateChallengeResponse(this);
            instance.validate();
            return instance;
        }

        public Builder setTlvClientChallenge(TlvClientChallenge tlvClientChallenge) {
            this.tlvClientChallenge = tlvClientChallenge;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }

        public Builder setTlvClientAccessControlListKeyHandle(TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle) {
            this.tlvClientAccessControlListKeyHandle = tlvClientAccessControlListKeyHandle;
            return this;
        }

        /**
         * Stores the caller's list reference, so later changes to that list show up in encode and
         * validate.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            this.tlvCertificates = tlvCertificates;
            return this;
        }
    }

    private TlvClientGenerateChallengeResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvClientChallenge = builder.tlvClientChallenge;
        this.tlvSignature = builder.tlvSignature;
        this.tlvClientAccessControlListKeyHandle = builder.tlvClientAccessControlListKeyHandle;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvClientGenerateChallengeResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // On a non-zero status, nothing after the status TLV is read and every other field stays
        // null.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            // Challenge and signature are read by position without a tag peek, so both must follow
            // the status in this order.
            this.tlvClientChallenge = new TlvClientChallenge(decoder.getTlv());
            this.tlvSignature = new TlvSignature(decoder.getTlv());
            // 10568: TlvClientAccessControlListKeyHandle tag
            if (decoder.isTag((short) 10568)) {
                this.tlvClientAccessControlListKeyHandle = new TlvClientAccessControlListKeyHandle(decoder.getTlv());
            }
            // 10509: TlvCertificate tag
            if (decoder.isTag((short) 10509)) {
                // The list is created only when at least one certificate follows, so decoded
                // output never holds the empty list that validate rejects.
                this.tlvCertificates = new ArrayList<>();
                // Reads consecutive certificate TLVs until a different tag or the end of input;
                // for example, three certificate TLVs followed by nothing give a list of size 3,
                // because isTag returns false once fewer than 2 bytes remain.
                while (decoder.isTag((short) 10509)) {
                    this.tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
                }
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // A non-zero status encodes the status alone and leaves out any other fields that were
        // set.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvClientChallenge.encode());
            encoder.putValue(this.tlvSignature.encode());
            if (this.tlvClientAccessControlListKeyHandle != null) {
                encoder.putValue(this.tlvClientAccessControlListKeyHandle.encode());
            }
            if (this.tlvCertificates != null) {
                // Certificates are written in list order, and decoding rebuilds them in the same
                // order.
                for (TlvCertificate certificate : this.tlvCertificates) {
                    encoder.putValue(certificate.encode());
                }
            }
        }
        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Returns the stored list itself, or null when none were set or decoded.
        return this.tlvCertificates;
    }

    public TlvClientAccessControlListKeyHandle getTlvClientAccessControlListKeyHandle() {
        return this.tlvClientAccessControlListKeyHandle;
    }

    public TlvClientChallenge getTlvClientChallenge() {
        return this.tlvClientChallenge;
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        // On success the challenge and signature are required, and the two optional parts are
        // checked only when present; on failure only the status is checked.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvClientChallenge == null) {
                throw new IllegalArgumentException("tlvClientChallenge is null");
            }
            this.tlvClientChallenge.validate();
            if (this.tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            }
            this.tlvSignature.validate();
            if (this.tlvClientAccessControlListKeyHandle != null) {
                this.tlvClientAccessControlListKeyHandle.validate();
            }
            if (this.tlvCertificates != null) {
                if (this.tlvCertificates.size() == 0) {
                    throw new IllegalArgumentException("tlvCertificates is invalid");
                }
                for (TlvCertificate tlvCertificate : this.tlvCertificates) {
                    tlvCertificate.validate();
                }
            }
        }
    }
}
