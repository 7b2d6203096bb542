/*
 * Models the reply to a client generate-challenge command as a TLV container with tag 0x371B whose
 * content depends on its status code. A status of 0 means the container also holds a client
 * challenge and a signature, then optionally an access-control-list key handle and one or more
 * certificates. For any other status, only the status element is written or read. encode(), the
 * byte[] constructor and validate() all branch on the same status test, so the fields after the
 * status stay null for a non-zero status.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvClientGenerateChallengeResponse implements Tlv{
    private static final short sTag = 0x371B;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These fields are not final because the parsing constructor sets them only inside the
     * status-0 branch.
     */
    private TlvClientChallenge tlvClientChallenge;
    private TlvSignature tlvSignature;
    private TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;
    private List<TlvCertificate> tlvCertificates;

    private TlvClientGenerateChallengeResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvClientChallenge = builder.tlvClientChallenge;
        this.tlvSignature = builder.tlvSignature;
        this.tlvClientAccessControlListKeyHandle = builder.tlvClientAccessControlListKeyHandle;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvClientGenerateChallengeResponse(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // Checked before reading further, because encode() writes no more nested elements for a
        // non-zero status.
        if(tlvStatusCode.getStatusCode() == 0){
            this.tlvClientChallenge = new TlvClientChallenge(decoder.getTlv());
            this.tlvSignature = new TlvSignature(decoder.getTlv());
            // tag of TlvClientAccessControlListKeyHandle
            if(decoder.isTag((short) 10568)){
                this.tlvClientAccessControlListKeyHandle = new TlvClientAccessControlListKeyHandle(decoder.getTlv());
            }
            // tag of TlvCertificate
            if(decoder.isTag((short) 10509)) {
                this.tlvCertificates = new ArrayList<>();
                // Collects consecutive certificate elements in order for as long as isTag matches
                // 10509, which is 0x290D in decimal.
                while (decoder.isTag((short) 10509)) {
                    this.tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
                }
            }
        }
    }

    /**
     * Only the status code is required. The setters for the success-path fields return the Builder
     * so calls can chain, and build() checks the combination against the status.
     */
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }
        private TlvClientChallenge tlvClientChallenge;
        public Builder setTlvClientChallenge(TlvClientChallenge tlvClientChallenge){
            this.tlvClientChallenge = tlvClientChallenge;
            return this;
        }
        private TlvSignature tlvSignature;
        public Builder setTlvSignature(TlvSignature tlvSignature){
            this.tlvSignature = tlvSignature;
            return this;
        }
        private TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle;
        public Builder setTlvClientAccessControlListKeyHandle(TlvClientAccessControlListKeyHandle tlvClientAccessControlListKeyHandle){
            this.tlvClientAccessControlListKeyHandle = tlvClientAccessControlListKeyHandle;
            return this;
        }
        private List<TlvCertificate> tlvCertificates;
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates){
            this.tlvCertificates = tlvCertificates;
            return this;
        }

        public TlvClientGenerateChallengeResponse build() {
            TlvClientGenerateChallengeResponse entity = new TlvClientGenerateChallengeResponse(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(tlvStatusCode.encode());
        // For status 0 the challenge and signature are encoded with no null check; on the Builder
        // path, validate() is what guarantees they are non-null.
        if(tlvStatusCode.getStatusCode() == 0) {
            builder.putValue(tlvClientChallenge.encode());
            builder.putValue(tlvSignature.encode());
            if(null != tlvClientAccessControlListKeyHandle) {
                builder.putValue(tlvClientAccessControlListKeyHandle.encode());
            }
            // Certificates are written in list order, the same order in which the parsing
            // constructor rebuilds them.
            if(null != tlvCertificates) {
                for (TlvCertificate tlvCertificate : tlvCertificates) {
                    builder.putValue(tlvCertificate.encode());
                }
            }
        }
        return builder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvClientAccessControlListKeyHandle getTlvClientAccessControlListKeyHandle() {
        return tlvClientAccessControlListKeyHandle;
    }

    public TlvClientChallenge getTlvClientChallenge() {
        return tlvClientChallenge;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public void validate() {
        if(null == tlvStatusCode){
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // Example: a Builder given status 0 and no challenge throws here, while any non-zero
        // status passes without looking at the other fields, even if they were set.
        if(tlvStatusCode.getStatusCode() == 0) {
            if (null == tlvClientChallenge) {
                throw new IllegalArgumentException("tlvClientChallenge is null");
            }
            tlvClientChallenge.validate();
            if (null == tlvSignature) {
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();
            if (null != tlvClientAccessControlListKeyHandle) {
                tlvClientAccessControlListKeyHandle.validate();
            }
            if (null != tlvCertificates) {
                // An empty list is rejected, so to send no certificates the field has to stay
                // null.
                if(0 == tlvCertificates.size()){
                    throw new IllegalArgumentException("tlvCertificates is invalid");
                }
                for (TlvCertificate tlvCertificate : tlvCertificates) {
                    tlvCertificate.validate();
                }
            }
        }
    }

    public String toString(){
        return "hidden field";
    }
}
