/*
 * Represents a provisioning assertion followed by an optional run of certificate elements, all
 * nested in one outer TLV element. The byte constructor reads the assertion, then collects
 * certificates for as long as the next tag matches the certificate tag. The builder takes the
 * assertion up front and certificates through setTlvCertificates, and build validates before
 * returning. The certificate list stays null when none are present, and encode and validate treat
 * null and empty alike by writing or checking nothing.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvServerProvisionAssertion implements Tlv {
    private static final short sTag = 0x3906;

    private final TlvProvisionAssertion tlvProvisionAssertion;
    /**
     * Null means no certificates; decoding leaves it null when no certificate tag follows the
     * assertion.
     */
    private List<TlvCertificate> tlvCertificates = null;

    public TlvServerProvisionAssertion(final byte[] tlv) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        this.tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        // The list is only created if at least one certificate follows, so a message with none
        // leaves the field null rather than empty.
        if (decoder.isTag((short) 10509)) {
            this.tlvCertificates = new ArrayList<>();

            // Reading stops once isTag reports a different tag, e.g. three certificate elements
            // followed by another tag give a list of size three.
            while (decoder.isTag((short) 10509)) {
                this.tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
        }
    }

    private TlvServerProvisionAssertion(final Builder builder) {
        this.tlvProvisionAssertion = builder.tlvProvisionAssertion;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public static Builder newBuilder(final TlvProvisionAssertion tlvProvisionAssertion) {
        return new Builder(tlvProvisionAssertion);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvProvisionAssertion.encode());

        // Certificates follow the assertion in list order, matching the order the byte constructor
        // reads them back.
        if (this.tlvCertificates != null && this.tlvCertificates.size() > 0) {
            for (final TlvCertificate tlv : this.tlvCertificates) {
                encoder.putValue(tlv.encode());
            }
        }

        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Callers get null rather than an empty list when there are no certificates, and otherwise
        // a read-only view that cannot alter this object's list.
        if (this.tlvCertificates == null) {
            return null;
        }
        return Collections.unmodifiableList(this.tlvCertificates);
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return this.tlvProvisionAssertion;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvProvisionAssertion == null) {
            throw new IllegalArgumentException("tlvProvisionAssertion is null");
        }

        this.tlvProvisionAssertion.validate();

        // An absent or empty list passes; only the assertion is required.
        if (this.tlvCertificates != null && this.tlvCertificates.size() > 0) {
            for (final TlvCertificate certificate : this.tlvCertificates) {
                certificate.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private List<TlvCertificate> tlvCertificates = null;

        private Builder(final TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
        }

        public TlvServerProvisionAssertion build() {
            final TlvServerProvisionAssertion tlv =
                new TlvServerProvisionAssertion(this);

            tlv.validate();

            return tlv;
        }

        public Builder setTlvCertificates(final List<TlvCertificate> tlvCertificates) {
            if (tlvCertificates != null) {
                // The list is copied, so later changes to the caller's list do not reach the built
                // object; passing null clears any earlier value.
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            } else {
                this.tlvCertificates = null;
            }

            return this;
        }
    }
}
