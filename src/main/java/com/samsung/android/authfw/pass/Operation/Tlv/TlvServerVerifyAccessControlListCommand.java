/*
 * Carries a request to verify an access control list: a client challenge, the access control list,
 * a signature and a trailing list of certificates, nested in that order under one tag. The byte
 * constructor reads the parts in that order and encode() writes them in the same order, so the two
 * must change together. All four parts go to the Builder at once through newBuilder, and build()
 * validates the whole structure, including the nested access control list, before returning.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvServerVerifyAccessControlListCommand implements Tlv {

    private static final short sTag = 13596;

    private final TlvClientChallenge tlvClientChallenge;
    private final TlvServerAccessControlList tlvServerAccessControlList;
    private final TlvSignature tlvSignature;
    private final List<TlvCertificate> tlvCertificates;

    private TlvServerVerifyAccessControlListCommand(Builder builder) {
        this.tlvClientChallenge = builder.tlvClientChallenge;
        this.tlvServerAccessControlList = builder.tlvServerAccessControlList;
        this.tlvSignature = builder.tlvSignature;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvServerVerifyAccessControlListCommand(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // Each getTlv result feeds the next field, so the order challenge, access control list,
        // signature must match encode(). The access control list element is parsed by the
        // TlvServerAccessControlList byte constructor, which does not validate it.
        tlvClientChallenge = new TlvClientChallenge(decoder.getTlv());
        tlvServerAccessControlList = new TlvServerAccessControlList(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
        // The list is always non-null after decoding. With no element tagged 10509 after the
        // signature the list is empty, and two such elements give two entries.
        tlvCertificates = new ArrayList<>();
        while (decoder.isTag((short) 10509)) {
            tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
        }
    }

    public static Builder newBuilder(TlvClientChallenge tlvClientChallenge,
                                    TlvServerAccessControlList tlvServerAccessControlList,
                                    TlvSignature tlvSignature,
                                    List<TlvCertificate> tlvCertificates) {
        return new Builder(tlvClientChallenge, tlvServerAccessControlList, tlvSignature, tlvCertificates);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvClientChallenge.encode());
        encoder.putValue(tlvServerAccessControlList.encode());
        encoder.putValue(tlvSignature.encode());
        // Certificates are written last, after the signature, one element each in list order.
        for (TlvCertificate cert : tlvCertificates) {
            encoder.putValue(cert.encode());
        }
        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    public TlvClientChallenge getTlvClientChallenge() {
        return tlvClientChallenge;
    }

    public TlvServerAccessControlList getTlvServerAccessControlList() {
        return tlvServerAccessControlList;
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
        if (tlvServerAccessControlList == null) {
            throw new IllegalArgumentException("tlvServerAccessControlList is null");
        }
        // Delegates to the list's own check, which rejects a null or zero-length byte array.
        tlvServerAccessControlList.validate();
        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();
        // An empty certificate list passes and only null is rejected. Each entry is then
        // validated.
        if (tlvCertificates == null) {
            throw new IllegalArgumentException("tlvCertificates is null");
        }
        for (TlvCertificate certificate : tlvCertificates) {
            certificate.validate();
        }
    }

    public static final class Builder {
        private final TlvClientChallenge tlvClientChallenge;
        private final TlvServerAccessControlList tlvServerAccessControlList;
        private final TlvSignature tlvSignature;
        private final List<TlvCertificate> tlvCertificates;

        /**
         * The constructor is private, so newBuilder is the only way in. The list is held as
         * passed, and missing parts are found only when build() validates.
         */
        private Builder(TlvClientChallenge tlvClientChallenge,
                       TlvServerAccessControlList tlvServerAccessControlList,
                       TlvSignature tlvSignature,
                       List<TlvCertificate> tlvCertificates) {
            this.tlvClientChallenge = tlvClientChallenge;
            this.tlvServerAccessControlList = tlvServerAccessControlList;
            this.tlvSignature = tlvSignature;
            this.tlvCertificates = tlvCertificates;
        }

        public TlvServerVerifyAccessControlListCommand build() {
            TlvServerVerifyAccessControlListCommand tlv = new TlvServerVerifyAccessControlListCommand(this);
            tlv.validate();
            return tlv;
        }
    }
}
