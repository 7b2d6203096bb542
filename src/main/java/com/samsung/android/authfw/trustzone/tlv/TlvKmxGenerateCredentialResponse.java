/*
 * Models a response message whose first element is a status code; the remaining elements are
 * present only when that status is zero. On status zero it carries a wrapped key, an encrypted
 * key, a signature and one or more certificates, in that order. The decoding constructor, encode()
 * and validate() all branch on the same status value, and the Builder runs validate() in build().
 * toString never renders any field.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvKmxGenerateCredentialResponse implements Tlv {
    private static final short sTag = (short) 0x3731;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These fields stay null when the status is nonzero; for a status of zero all four are
     * required by validate().
     */
    private TlvWrappedKey tlvWrappedPkek;
    private TlvEncryptedKey tlvEncryptedPkek;
    private TlvSignature tlvPkekSignature;
    private List<TlvCertificate> tlvCertificates;

    private TlvKmxGenerateCredentialResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvWrappedPkek = builder.tlvWrappedPkek;
        tlvEncryptedPkek = builder.tlvEncryptedPkek;
        tlvPkekSignature = builder.tlvPkekSignature;
        tlvCertificates = builder.tlvCertificates;
    }

    public TlvKmxGenerateCredentialResponse(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // The status is decoded first because its value decides whether any further elements are
        // read; for a nonzero status, the constructor reads nothing after it.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvWrappedPkek = new TlvWrappedKey(decoder.getTlv());
            tlvEncryptedPkek = new TlvEncryptedKey(decoder.getTlv());
            tlvPkekSignature = new TlvSignature(decoder.getTlv());

            // Collects every consecutive element tagged 10509; the loop ends at the first element
            // with another tag, so a success message with no such element decodes to an empty
            // list, which validate() would reject.
            tlvCertificates = new ArrayList<>();
            while (decoder.isTag((short) 10509)) {
                tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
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
        // For a nonzero status only the status element is written, mirroring the decoding
        // constructor.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvWrappedPkek.encode());
            encoder.putValue(tlvEncryptedPkek.encode());
            encoder.putValue(tlvPkekSignature.encode());
            // Certificates are written in list order, the same order the decoding loop adds them.
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                encoder.putValue(tlvCertificate.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Returns a read-only view of the stored list; since the builder stores its own copy,
        // later changes to the caller's list do not reach it.
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvEncryptedKey getTlvEncryptedPkek() {
        return tlvEncryptedPkek;
    }

    public TlvSignature getTlvPkekSignature() {
        return tlvPkekSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedPkek() {
        return tlvWrappedPkek;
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
            if (tlvWrappedPkek == null) {
                throw new IllegalArgumentException("tlvWrappedPkek is null");
            }
            tlvWrappedPkek.validate();
            if (tlvEncryptedPkek == null) {
                throw new IllegalArgumentException("tlvEncryptedPkek is null");
            }
            tlvEncryptedPkek.validate();
            if (tlvPkekSignature == null) {
                throw new IllegalArgumentException("tlvPkekSignature is null");
            }
            tlvPkekSignature.validate();
            // A status of zero requires at least one certificate; a null or empty list is rejected
            // before any certificate is validated.
            if (tlvCertificates == null || tlvCertificates.size() == 0) {
                throw new IllegalArgumentException("tlvCertificates is invalid");
            }
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                tlvCertificate.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedKey tlvWrappedPkek;
        private TlvEncryptedKey tlvEncryptedPkek;
        private TlvSignature tlvPkekSignature;
        private List<TlvCertificate> tlvCertificates;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Validates before returning, so a zero status with any success element unset makes
         * build() throw IllegalArgumentException.
         */
        public TlvKmxGenerateCredentialResponse build() {
            TlvKmxGenerateCredentialResponse response = new TlvKmxGenerateCredentialResponse(this);
            response.validate();
            return response;
        }

        /**
         * Copies the given list so later changes to the caller's list do not affect the built
         * response; a null argument leaves any earlier value in place.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            if (tlvCertificates != null) {
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            }
            return this;
        }

        public Builder setTlvEncryptedPkek(TlvEncryptedKey tlvEncryptedPkek) {
            this.tlvEncryptedPkek = tlvEncryptedPkek;
            return this;
        }

        public Builder setTlvPkekSignature(TlvSignature tlvPkekSignature) {
            this.tlvPkekSignature = tlvPkekSignature;
            return this;
        }

        public Builder setTlvWrappedPkek(TlvWrappedKey tlvWrappedPkek) {
            this.tlvWrappedPkek = tlvWrappedPkek;
            return this;
        }
    }
}
