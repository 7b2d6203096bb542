/*
 * Holds a verify-with-challenge command as a tag 0x351e element that nests a client challenge,
 * plain data, a signature and a run of certificates. All four parts are fixed when the object is
 * made. Unlike the other commands here, every part is passed to newBuilder at once, and build only
 * adds validation. The byte constructor reads the three single elements in encode order, then
 * treats each following element tagged 10509 as a certificate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvVerifyWithChallengeCommand implements Tlv {

    private static final short sTag = (short) 0x351e;

    private final TlvClientChallenge tlvClientChallenge;
    private final TlvPlainData tlvPlainData;
    private final TlvSignature tlvSignature;
    /**
     * Never null on decoded objects, because the byte constructor always creates a list. The list
     * is empty when no certificate element follows the signature.
     */
    private final List<TlvCertificate> tlvCertificates;

    public static final class Builder {

        private final TlvClientChallenge tlvClientChallenge;
        private final TlvPlainData tlvPlainData;
        private final TlvSignature tlvSignature;
        private final List<TlvCertificate> tlvCertificates;

        /**
         * The list reference is stored as given, so later changes the caller makes to that list
         * show up in this object.
         */
        private Builder(TlvClientChallenge tlvClientChallenge, TlvPlainData tlvPlainData,
                TlvSignature tlvSignature, List<TlvCertificate> tlvCertificates) {
            this.tlvClientChallenge = tlvClientChallenge;
            this.tlvPlainData = tlvPlainData;
            this.tlvSignature = tlvSignature;
            this.tlvCertificates = tlvCertificates;
        }

        public TlvVerifyWithChallengeCommand build() {
            TlvVerifyWithChallengeCommand that = new TlvVerifyWithChallengeCommand(this);
            that.validate();
            return that;
        }
    }

    private TlvVerifyWithChallengeCommand(Builder builder) {
        this.tlvClientChallenge = builder.tlvClientChallenge;
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvSignature = builder.tlvSignature;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvVerifyWithChallengeCommand(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvClientChallenge = new TlvClientChallenge(tlvDecoder.getTlv());
        this.tlvPlainData = new TlvPlainData(tlvDecoder.getTlv());
        this.tlvSignature = new TlvSignature(tlvDecoder.getTlv());

        // Certificates are read for as long as the next tag is 10509. If there are none, the list
        // stays empty rather than null, so validate accepts it.
        this.tlvCertificates = new ArrayList<>();
        while (tlvDecoder.isTag((short) 10509)) {
            this.tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
        }
    }

    public static Builder newBuilder(TlvClientChallenge tlvClientChallenge,
            TlvPlainData tlvPlainData, TlvSignature tlvSignature,
            List<TlvCertificate> tlvCertificates) {
        return new Builder(tlvClientChallenge, tlvPlainData, tlvSignature, tlvCertificates);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvClientChallenge.encode());
        tlvEncoder.putValue(tlvPlainData.encode());
        tlvEncoder.putValue(tlvSignature.encode());
        // The list is iterated without a null check, so encode relies on the null test in validate
        // having passed. An empty list writes no certificate elements.
        for (TlvCertificate tlvCertificate : tlvCertificates) {
            tlvEncoder.putValue(tlvCertificate.encode());
        }
        return tlvEncoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvClientChallenge getTlvClientChallenge() {
        return tlvClientChallenge;
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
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
        if (tlvClientChallenge == null) {
            throw new IllegalArgumentException("tlvClientChallenge is null");
        }
        tlvClientChallenge.validate();
        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();
        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();
            // Unlike the sign-with-challenge response, an empty certificate list is accepted here
            // and only null is refused. Each certificate is then validated in list order.
            if (tlvCertificates == null) {
                throw new IllegalArgumentException("tlvCertificates is null");
            }
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                tlvCertificate.validate();
            }
    }
}
