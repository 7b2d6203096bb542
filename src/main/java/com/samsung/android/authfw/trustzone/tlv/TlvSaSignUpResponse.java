/*
 * Represents a sign-up response as a TLV element tagged 14097 whose layout depends on the status
 * code. A status of 0 means a full body follows: device key handle, provision assertion, hash,
 * hash signature, one or more certificates, signature algorithm, sign data and signature. Any
 * other status carries the status element alone. The Builder takes the status up front and the
 * other parts through setters, and build validates against the same status rule. The byte
 * constructor parses by that rule but does not validate, and it must keep the same child order as
 * encode.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvSaSignUpResponse implements Tlv {
    private static final short sTag = 14097;

    /**
     * The only required field; its value decides which other fields are present.
     */
    private final TlvStatusCode tlvStatusCode;

    /**
     * This and the following fields stay null when a response is parsed with a nonzero status.
     */
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;

    private TlvProvisionAssertion tlvProvisionAssertion;

    private TlvHash tlvHash;

    private TlvSignature tlvHashSignature;

    /**
     * Holds at least one certificate once validated with status 0.
     */
    private List<TlvCertificate> tlvCertificates;

    private TlvSignatureAlgorithm tlvSignatureAlgorithm;

    private TlvSignData tlvSignData;

    private TlvSignature tlvSignature;

    private TlvSaSignUpResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvHash = builder.tlvHash;
        tlvHashSignature = builder.tlvHashSignature;
        tlvCertificates = builder.tlvCertificates;
        tlvSignatureAlgorithm = builder.tlvSignatureAlgorithm;
        tlvSignData = builder.tlvSignData;
        tlvSignature = builder.tlvSignature;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    /**
     * Reads the status first; only for status 0 does it go on to read the body children in order.
     */
    public TlvSaSignUpResponse(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());

        if (tlvStatusCode.getStatusCode() == 0) {

            tlvDeviceKeyHandle = new TlvDeviceKeyHandle(tlvDecoder.getTlv());
            tlvProvisionAssertion = new TlvProvisionAssertion(tlvDecoder.getTlv());
            tlvHash = new TlvHash(tlvDecoder.getTlv());
            tlvHashSignature = new TlvSignature(tlvDecoder.getTlv());

            tlvCertificates = new ArrayList<>();
            // Certificates have no count prefix: each consecutive element tagged 10509 is taken,
            // and the first element with another tag ends the run. For example, three certificate
            // elements followed by the algorithm element yield a list of three. No matches gives
            // an empty list, which validate would reject.
            while (tlvDecoder.isTag((short) 10509)) {
                tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
            }

            // Parsing resumes with the fixed trailing children once the certificate run ends.
            tlvSignatureAlgorithm = new TlvSignatureAlgorithm(tlvDecoder.getTlv());
            tlvSignData = new TlvSignData(tlvDecoder.getTlv());
            tlvSignature = new TlvSignature(tlvDecoder.getTlv());
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(tlvStatusCode.encode());

        // Mirrors the decoding branch. For a nonzero status only the status element is written, so
        // any parts set on the builder are left out of the output.
        if (tlvStatusCode.getStatusCode() == 0) {

            tlvEncoder.putValue(tlvDeviceKeyHandle.encode());
            tlvEncoder.putValue(tlvProvisionAssertion.encode());
            tlvEncoder.putValue(tlvHash.encode());
            tlvEncoder.putValue(tlvHashSignature.encode());

            // Certificates are written back to back with no count, matching the tag-driven loop in
            // the byte constructor.
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                tlvEncoder.putValue(tlvCertificate.encode());
            }

            tlvEncoder.putValue(tlvSignatureAlgorithm.encode());
            tlvEncoder.putValue(tlvSignData.encode());
            tlvEncoder.putValue(tlvSignature.encode());
        }

        return tlvEncoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Returns a read-only view over the internal list; callers cannot modify it through this
        // view.
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvHash getTlvHash() {
        return tlvHash;
    }

    public TlvSignature getTlvHashSignature() {
        return tlvHashSignature;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvSignData getTlvSignData() {
        return tlvSignData;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvSignatureAlgorithm getTlvSignatureAlgorithm() {
        return tlvSignatureAlgorithm;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        // Fixed placeholder, so no field value appears in the string form.
        return "hidden field";
    }

    @Override
    public void validate() {

        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        if (tlvStatusCode.getStatusCode() == 0) {

            if (tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            }
            tlvDeviceKeyHandle.validate();

            if (tlvProvisionAssertion == null) {
                throw new IllegalArgumentException("tlvProvisionAssertion is null");
            }
            tlvProvisionAssertion.validate();

            if (tlvHash == null) {
                throw new IllegalArgumentException("tlvHash is null");
            }
            tlvHash.validate();

            if (tlvHashSignature == null) {
                throw new IllegalArgumentException("tlvHashSignature is null");
            }
            tlvHashSignature.validate();

            // An empty list fails here as well as null, unlike the plain null checks on the other
            // parts.
            if (tlvCertificates == null || tlvCertificates.size() == 0) {
                throw new IllegalArgumentException("tlvCertificates is invalid");
            }

            for (TlvCertificate tlvCertificate : tlvCertificates) {

                tlvCertificate.validate();
            }

            if (tlvSignatureAlgorithm == null) {
                throw new IllegalArgumentException("tlvSignatureAlgorithm is null");
            }
            tlvSignatureAlgorithm.validate();

            if (tlvSignData == null) {
                throw new IllegalArgumentException("tlvSignData is null");
            }
            tlvSignData.validate();

            if (tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();
        }
    }

    /**
     * Collects parts for a response; nothing is checked until build.
     */
    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;

        private TlvDeviceKeyHandle tlvDeviceKeyHandle;

        private TlvProvisionAssertion tlvProvisionAssertion;

        private TlvHash tlvHash;

        private TlvSignature tlvHashSignature;

        private List<TlvCertificate> tlvCertificates;

        private TlvSignatureAlgorithm tlvSignatureAlgorithm;

        private TlvSignData tlvSignData;

        private TlvSignature tlvSignature;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvSaSignUpResponse build() {
            // Validation runs on the constructed response, so with status 0 every body part must
            // be set before build is called.
            TlvSaSignUpResponse tlvSaSignUpResponse = new TlvSaSignUpResponse(this);
            tlvSaSignUpResponse.validate();
            return tlvSaSignUpResponse;
        }

        /**
         * Copies the caller's list so later changes to it do not affect the built response. A null
         * argument is ignored and keeps any list set earlier.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            if (tlvCertificates != null) {
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            }
            return this;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public Builder setTlvHash(TlvHash tlvHash) {
            this.tlvHash = tlvHash;
            return this;
        }

        public Builder setTlvHashSignature(TlvSignature tlvHashSignature) {
            this.tlvHashSignature = tlvHashSignature;
            return this;
        }

        /**
         * Sets the provision assertion field; this is the only setter for it.
         */
        public Builder setTlvServerKeyHandle(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }

        public Builder setTlvSignData(TlvSignData tlvSignData) {
            this.tlvSignData = tlvSignData;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }

        public Builder setTlvSignatureAlgorithm(TlvSignatureAlgorithm tlvSignatureAlgorithm) {
            this.tlvSignatureAlgorithm = tlvSignatureAlgorithm;
            return this;
        }
    }
}
