/*
 * Holds a provision assertion followed by an optional run of certificates in one tagged element. A
 * null certificate list means none were present: decoding leaves it null when no certificate
 * follows the assertion, encode() writes nothing for a null or empty list, and the getter passes
 * null through. The Builder needs only the assertion, certificates are set separately, and build()
 * validates the result.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvServerProvisionAssertion implements Tlv {

    private static final short sTag = 14598;

    private final TlvProvisionAssertion tlvProvisionAssertion;
    private List<TlvCertificate> tlvCertificates = null;

    private TlvServerProvisionAssertion(Builder builder) {
        this.tlvProvisionAssertion = builder.tlvProvisionAssertion;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvServerProvisionAssertion(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

        tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        // The list is created only when the first element after the assertion is a certificate. An
        // element holding just the assertion therefore decodes with a null list, not an empty one.
        if (decoder.isTag((short) 10509)) {
            tlvCertificates = new ArrayList<>();
            while (decoder.isTag((short) 10509)) {
                tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
        }
    }

    public static Builder newBuilder(TlvProvisionAssertion tlvProvisionAssertion) {
        return new Builder(tlvProvisionAssertion);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvProvisionAssertion.encode());
        // An empty list and null both write no certificates, so a built object with an empty list
        // decodes back with a null list.
        if (tlvCertificates != null && tlvCertificates.size() > 0) {
            for (TlvCertificate certificate : tlvCertificates) {
                encoder.putValue(certificate.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Returns null when certificates are absent and otherwise a read-only view of the list.
        if (tlvCertificates == null) {
            return null;
        }
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvProvisionAssertion == null) {
            throw new IllegalArgumentException("tlvProvisionAssertion is null");
        }
        tlvProvisionAssertion.validate();
        // Certificates are optional, so only the entries that are present are validated.
        if (tlvCertificates != null && tlvCertificates.size() > 0) {
            for (TlvCertificate certificate : tlvCertificates) {
                certificate.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private List<TlvCertificate> tlvCertificates = null;

        private Builder(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
        }

        public TlvServerProvisionAssertion build() {
            TlvServerProvisionAssertion tlv = new TlvServerProvisionAssertion(this);
            tlv.validate();
            return tlv;
        }

        /**
         * Takes a copy of a non-null list, and passing null clears any list set earlier.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            if (tlvCertificates != null) {
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            } else {
                this.tlvCertificates = null;
            }
            return this;
        }
    }
}
