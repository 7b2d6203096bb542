/*
 * Models a command with a client challenge, a server access control list, a signature and any
 * number of certificates, packed as child elements of one outer TLV element. The array constructor
 * reads bytes in a fixed order: the three required children, then each following element with the
 * certificate tag. The builder receives all four parts at once, and build validates before
 * returning. A built command therefore has non-null children and a non-null, possibly empty,
 * certificate list. encode writes the children back in the order the constructor reads them.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvServerVerifyAccessControlListCommand implements Tlv {
    private static final short sTag = 0x351C;

    private final TlvClientChallenge tlvClientChallenge;
    private final TlvServerAccessControlList tlvServerAccessControlList;
    private final TlvSignature tlvSignature;
    /**
     * Never null after decoding and required non-null by validate; an empty list is allowed.
     */
    private final List<TlvCertificate> tlvCertificates;

    public TlvServerVerifyAccessControlListCommand(final byte[] tlv) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // These reads must mirror encode: challenge, access control list, signature, then
        // certificates.
        this.tlvClientChallenge = new TlvClientChallenge(decoder.getTlv());
        this.tlvServerAccessControlList =
            new TlvServerAccessControlList(decoder.getTlv());
        this.tlvSignature = new TlvSignature(decoder.getTlv());

        // Created even when no certificates follow, so decoded objects always hold a list,
        // possibly empty.
        this.tlvCertificates = new ArrayList<>();

        // Consumes consecutive certificate elements; for example a challenge, list, signature and
        // two certificate elements yield a list of size two.
        while (decoder.isTag((short) 10509)) {
            final TlvCertificate tlvCertificate = new TlvCertificate(decoder.getTlv());
            this.tlvCertificates.add(tlvCertificate);
        }
    }

    private TlvServerVerifyAccessControlListCommand(final Builder builder) {
        this.tlvClientChallenge = builder.tlvClientChallenge;
        this.tlvServerAccessControlList = builder.tlvServerAccessControlList;
        this.tlvSignature = builder.tlvSignature;
        // The builder's list is stored as given, without a copy, so this object shares the list
        // passed to newBuilder.
        this.tlvCertificates = builder.tlvCertificates;
    }

    public static Builder newBuilder(final TlvClientChallenge tlvClientChallenge,
                                     final TlvServerAccessControlList tlvServerAccessControlList,
                                     final TlvSignature tlvSignature,
                                     final List<TlvCertificate> tlvCertificateDataList) {
        return new Builder(tlvClientChallenge, tlvServerAccessControlList, tlvSignature,
                tlvCertificateDataList);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvClientChallenge.encode());
        encoder.putValue(this.tlvServerAccessControlList.encode());
        encoder.putValue(this.tlvSignature.encode());

        // An empty list writes nothing after the signature.
        for (final TlvCertificate tlv : this.tlvCertificates) {
            encoder.putValue(tlv.encode());
        }

        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Returns the stored list itself, not a read-only view, so changes made through it alter
        // what encode writes.
        return this.tlvCertificates;
    }

    public TlvClientChallenge getTlvClientChallenge() {
        return this.tlvClientChallenge;
    }

    public TlvServerAccessControlList getTlvServerAccessControlList() {
        return this.tlvServerAccessControlList;
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvClientChallenge == null) {
            throw new IllegalArgumentException("tlvClientChallenge is null");
        }

        this.tlvClientChallenge.validate();

        if (this.tlvServerAccessControlList == null) {
            throw new IllegalArgumentException("tlvServerAccessControlList is null");
        }

        this.tlvServerAccessControlList.validate();

        if (this.tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }

        this.tlvSignature.validate();

        // A null list is an error here, while an empty list passes the loop below untouched.
        if (this.tlvCertificates == null) {
            throw new IllegalArgumentException("tlvCertificates is null");
        }

        for (final TlvCertificate certificate : this.tlvCertificates) {
            certificate.validate();
        }
    }

    public static final class Builder {
        private final TlvClientChallenge tlvClientChallenge;
        private final TlvServerAccessControlList tlvServerAccessControlList;
        private final TlvSignature tlvSignature;
        private final List<TlvCertificate> tlvCertificates;

        private Builder(final TlvClientChallenge tlvClientChallenge,
                        final TlvServerAccessControlList tlvServerAccessControlList,
                        final TlvSignature tlvSignature,
                        final List<TlvCertificate> tlvCertificateDataList) {
            this.tlvClientChallenge = tlvClientChallenge;
            this.tlvServerAccessControlList = tlvServerAccessControlList;
            this.tlvSignature = tlvSignature;
            this.tlvCertificates = tlvCertificateDataList;
        }

        /**
         * Because build validates the assembled command, a null part throws
         * IllegalArgumentException here, as does any failure from a child's own validate.
         */
        public TlvServerVerifyAccessControlListCommand build() {
            final TlvServerVerifyAccessControlListCommand tlv =
                new TlvServerVerifyAccessControlListCommand(this);

            tlv.validate();

            return tlv;
        }
    }
}
