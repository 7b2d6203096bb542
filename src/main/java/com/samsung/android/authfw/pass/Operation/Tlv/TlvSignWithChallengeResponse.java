/*
 * Holds the reply to a sign-with-challenge command as a tag 0x371D element and converts it to and
 * from bytes. The status code always comes first and decides the rest. When the status is 0, the
 * reply carries a client challenge and a signature, optionally followed by a key handle and a run
 * of certificates. Any other status carries nothing else. encode, the byte constructor and
 * validate all branch on the same status test, so with a non-zero status the other fields set
 * through the builder are left out of the bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvSignWithChallengeResponse implements Tlv {

    private static final short sTag = (short) 0x371D;

    /**
     * Only the status is final. The other fields stay null when the status is non-zero or when the
     * optional elements are absent.
     */
    private final TlvStatusCode tlvStatusCode;
    private TlvClientChallenge tlvClientChallenge;
    private TlvSignature tlvSignature;
    private TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle;
    private List<TlvCertificate> tlvCertificates;

    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;
        private TlvClientChallenge tlvClientChallenge;
        private TlvSignature tlvSignature;
        private TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle;
        private List<TlvCertificate> tlvCertificates;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * validate runs here, so build fails with IllegalArgumentException if a status of 0 lacks
         * a challenge or signature, or if the certificate list is empty.
         */
        public TlvSignWithChallengeResponse build() {
            TlvSignWithChallengeResponse that = new TlvSignWithChallengeResponse(this);
            that.validate();
            return that;
        }

        /**
         * Passing null means no certificate elements are written. An empty list is rejected by
         * build.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            this.tlvCertificates = tlvCertificates;
            return this;
        }

        public Builder setTlvClientChallenge(TlvClientChallenge tlvClientChallenge) {
            this.tlvClientChallenge = tlvClientChallenge;
            return this;
        }

        public Builder setTlvSignWithChallengeKeyHandle(
                TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle) {
            this.tlvSignWithChallengeKeyHandle = tlvSignWithChallengeKeyHandle;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }

    private TlvSignWithChallengeResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvClientChallenge = builder.tlvClientChallenge;
        this.tlvSignature = builder.tlvSignature;
        this.tlvSignWithChallengeKeyHandle = builder.tlvSignWithChallengeKeyHandle;
        this.tlvCertificates = builder.tlvCertificates;
    }

    /**
     * The status is read first because its value decides whether any further elements are read at
     * all. With a non-zero status, this constructor reads nothing after it.
     */
    public TlvSignWithChallengeResponse(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());

        if (tlvStatusCode.getStatusCode() == 0) {
            tlvClientChallenge = new TlvClientChallenge(tlvDecoder.getTlv());
            tlvSignature = new TlvSignature(tlvDecoder.getTlv());
            if (tlvDecoder.isTag((short) 10569)) {
                tlvSignWithChallengeKeyHandle = new TlvSignWithChallengeKeyHandle(
                        tlvDecoder.getTlv());
            }

// Certificates repeat as consecutive elements tagged 10509. The list is created only when the
// first certificate is present, so a reply without certificates keeps the field null rather than
// empty, and validate accepts that.
if (tlvDecoder.isTag((short) 10509)) {
            tlvCertificates = new ArrayList<>();
            while (tlvDecoder.isTag((short) 10509)) {
                tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
            }
        }
}

    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());

        // Challenge and signature are dereferenced here without null checks, so for a status of 0
        // this relies on the object having passed validate.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvEncoder.putValue(tlvClientChallenge.encode());
            tlvEncoder.putValue(tlvSignature.encode());
            if (tlvSignWithChallengeKeyHandle != null) {
                tlvEncoder.putValue(tlvSignWithChallengeKeyHandle.encode());
            }
            if (tlvCertificates != null) {
                for (TlvCertificate tlvCertificate : tlvCertificates) {
                    tlvEncoder.putValue(tlvCertificate.encode());
                }
            }
        }
        return tlvEncoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvClientChallenge getTlvClientChallenge() {
        return tlvClientChallenge;
    }

    public TlvSignWithChallengeKeyHandle getTlvSignWithChallengeKeyHandle() {
        return tlvSignWithChallengeKeyHandle;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvClientChallenge == null) {
                throw new IllegalArgumentException("tlvClientChallenge is null");
            }
            tlvClientChallenge.validate();

            if (tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();

            if (tlvSignWithChallengeKeyHandle != null) {
                tlvSignWithChallengeKeyHandle.validate();
            }

            if (tlvCertificates != null) {
                // An empty list is refused because encode would write no certificate elements, and
                // decoding those bytes gives null rather than an empty list.
                if (tlvCertificates.size() == 0) {
                    throw new IllegalArgumentException("tlvCertificates is invalid");
                }
                for (TlvCertificate tlvCertificate : tlvCertificates) {
                    tlvCertificate.validate();
                }
            }
        }
    }
}
