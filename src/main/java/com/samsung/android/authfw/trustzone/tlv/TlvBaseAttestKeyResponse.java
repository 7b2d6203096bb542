/*
 * Models the attest-key response as one TLV under tag 0x370C whose contents depend on its status
 * code. A status of 0 means a key handle, an assertion and a run of certificate TLVs follow the
 * status. Any other status means only the status is carried, and the other fields stay null.
 * encode(), the decoding constructor and validate() all branch on that same zero test, so they
 * must agree. A built response must hold exactly two certificates when the status is 0, while
 * decoding accepts however many certificate elements follow.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * AttestKey Response
 */
public class TlvBaseAttestKeyResponse implements Tlv {
    private static final short sTag = (short) 0x370C;

    private final TlvStatusCode tlvStatusCode;
    private TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
    private TlvAttestKeyAssertion tlvAttestKeyAssertion;
    private List<TlvCertificate> tlvCertificates;

    private TlvBaseAttestKeyResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvAttestKeyKeyHandle = builder.tlvAttestKeyKeyHandle;
        this.tlvAttestKeyAssertion = builder.tlvAttestKeyAssertion;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvBaseAttestKeyResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // With a nonzero status, decoding stops after the status TLV and leaves the handle, the
        // assertion and the certificate list null.
        if (tlvStatusCode.getStatusCode() == 0) {
            this.tlvAttestKeyKeyHandle = new TlvAttestKeyKeyHandle(decoder.getTlv());
            this.tlvAttestKeyAssertion = new TlvAttestKeyAssertion(decoder.getTlv());
            // The list collects however many consecutive 0x290D elements follow, zero or more;
            // only validate() enforces a count.
            this.tlvCertificates = new ArrayList<>();
            // read certificates while the next tag is a certificate tag
            while (decoder.isTag((short) 0x290D)) {
                TlvCertificate certificate = new TlvCertificate(decoder.getTlv());
                this.tlvCertificates.add(certificate);
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvStatusCode.encode());

        // Only a zero status writes the payload children. For example, status 0 with two
        // certificates encodes as status, handle, assertion, certificate, certificate, while
        // status 5 encodes as the status alone.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvAttestKeyKeyHandle.encode());
            encoder.putValue(tlvAttestKeyAssertion.encode());

            for (TlvCertificate certificate : tlvCertificates) {
                encoder.putValue(certificate.encode());
            }
        }

        return encoder.encode();
    }

    public TlvAttestKeyAssertion getTlvAttestKeyAssertion() {
        return tlvAttestKeyAssertion;
    }

    public TlvAttestKeyKeyHandle getTlvAttestKeyKeyHandle() {
        return tlvAttestKeyKeyHandle;
    }

    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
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
            tlvAttestKeyKeyHandle.validate();

            tlvAttestKeyAssertion.validate();

            // On success the list must hold exactly two certificates. A list of one or three
            // certificates, or no list at all, is rejected with the same exception.
            if (tlvCertificates == null || 2 != tlvCertificates.size()) {
                throw new IllegalArgumentException("tlvCertificates is null");
            }

            for (TlvCertificate certificate : tlvCertificates) {
                certificate.validate();
            }
        }
    }


    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
        private TlvAttestKeyAssertion tlvAttestKeyAssertion;
        private List<TlvCertificate> tlvCertificates;

        /**
         * Only the status is required up front; the handle, the assertion and the certificates
         * come through the setters when the status is 0.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvAttestKeyKeyHandle(TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle) {
            this.tlvAttestKeyKeyHandle = tlvAttestKeyKeyHandle;
            return this;
        }

        public Builder setTlvAttestKeyAssertion(TlvAttestKeyAssertion tlvAttestKeyAssertion) {
            this.tlvAttestKeyAssertion = tlvAttestKeyAssertion;
            return this;
        }

        /**
         * Unlike the other setters this one returns void, so it must be called as its own
         * statement before build(); it stores the given list reference.
         */
        public void setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            this.tlvCertificates = tlvCertificates;
        }

        public TlvBaseAttestKeyResponse build() {
            TlvBaseAttestKeyResponse tlvObj = new TlvBaseAttestKeyResponse(this);
            tlvObj.validate();
            return tlvObj;
        }
    }
}
