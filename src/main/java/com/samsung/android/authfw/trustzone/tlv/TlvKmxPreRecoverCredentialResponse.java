/*
 * Models a response message that starts with a status code and, only when that status is zero,
 * carries a challenge, a wrapped data element and one or more certificates. Decoding, encode() and
 * validate() branch on the same status value, so a nonzero status yields a message holding only
 * the status. The Builder collects elements and build() validates them before returning; toString
 * never renders any field.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvKmxPreRecoverCredentialResponse implements Tlv {
    private static final short sTag = (short) 0x3732;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Null whenever the status is nonzero; validate() requires all three when the status is zero.
     */
    private TlvChallenge tlvChallenge;
    private TlvWrappedData tlvWrappedData;
    private List<TlvCertificate> tlvCertificates;

    private TlvKmxPreRecoverCredentialResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvChallenge = builder.tlvChallenge;
        tlvWrappedData = builder.tlvWrappedData;
        tlvCertificates = builder.tlvCertificates;
    }

    public TlvKmxPreRecoverCredentialResponse(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // Further elements are read only for a status of zero; otherwise the remaining fields stay
        // null.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvChallenge = new TlvChallenge(decoder.getTlv());
            tlvWrappedData = new TlvWrappedData(decoder.getTlv());

            tlvCertificates = new ArrayList<>();
            // Adds each consecutive element tagged 10509 and stops at the first element with
            // another tag; with no such element the list stays empty.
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
        // Writes the challenge, wrapped data and certificates in the order the decoding
        // constructor reads them; a nonzero status writes the status alone.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvChallenge.encode());
            encoder.putValue(tlvWrappedData.encode());
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                encoder.putValue(tlvCertificate.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Read-only view of the stored list; the builder stores its own copy of the list it is
        // given.
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvChallenge getTlvChallenge() {
        return tlvChallenge;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedData getTlvWrappedData() {
        return tlvWrappedData;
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
            if (tlvChallenge == null) {
                throw new IllegalArgumentException("tlvChallenge is null");
            }
            tlvChallenge.validate();
            if (tlvWrappedData == null) {
                throw new IllegalArgumentException("tlvWrappedData is null");
            }
            tlvWrappedData.validate();
            // At least one certificate is required for a zero status; an empty list fails here
            // even though the decoding loop can produce one.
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
        private TlvChallenge tlvChallenge;
        private TlvWrappedData tlvWrappedData;
        private List<TlvCertificate> tlvCertificates;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvKmxPreRecoverCredentialResponse build() {
            TlvKmxPreRecoverCredentialResponse response = new TlvKmxPreRecoverCredentialResponse(this);
            response.validate();
            return response;
        }

        public Builder setTlvChallenge(TlvChallenge tlvChallenge) {
            this.tlvChallenge = tlvChallenge;
            return this;
        }

        /**
         * Stores a copy of the list; passing null keeps whatever list was set before, and if none
         * was, build() rejects a zero status.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            if (tlvCertificates != null) {
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            }
            return this;
        }

        public Builder setTlvWrappedData(TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
            return this;
        }
    }
}
