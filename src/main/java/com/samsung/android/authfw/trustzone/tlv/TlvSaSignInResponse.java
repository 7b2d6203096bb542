/*
 * Models a response that, on status 0, carries a device key handle, a hash and its signature, one
 * or more certificates, a signature algorithm, sign data and a signature, in that fixed order. On
 * any other status it carries the status only. The certificate run has no count, so decoding reads
 * certificates until the next tag is no longer the certificate tag, and encoding writes the list
 * in the same position. The builder collects optional parts through setters, and build() validates
 * them, requiring a nonempty certificate list for status 0.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvSaSignInResponse implements Tlv {
    /**
     * The only part present for every status; all fields below stay null unless it is 0.
     */
    private final TlvStatusCode tlvStatusCode;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private TlvHash tlvHash;
    private TlvSignature tlvHashSignature;
    /**
     * Null for a nonzero status; after validation with status 0 it holds at least one certificate.
     */
    private List<TlvCertificate> tlvCertificates;
    private TlvSignatureAlgorithm tlvSignatureAlgorithm;
    private TlvSignData tlvSignData;
    private TlvSignature tlvSignature;
    private static final short sTag = 0x3712;

    private TlvSaSignInResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        tlvHash = builder.tlvHash;
        tlvHashSignature = builder.tlvHashSignature;
        tlvCertificates = builder.tlvCertificates;
        tlvSignatureAlgorithm = builder.tlvSignatureAlgorithm;
        tlvSignData = builder.tlvSignData;
        tlvSignature = builder.tlvSignature;
    }

    /**
     * The status is parsed first because it decides whether the remaining children are read at
     * all.
     */
    public TlvSaSignInResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        if (tlvStatusCode.getStatusCode() == 0) {
            tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
            tlvHash = new TlvHash(decoder.getTlv());
            tlvHashSignature = new TlvSignature(decoder.getTlv());
            // A fresh list owned by this instance; callers only reach it through the read-only
            // view from getTlvCertificates().
            tlvCertificates = new ArrayList<>();
            // read certificates while the next tag is a certificate tag
            while (decoder.isTag((short) 10509)) {
                tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
            // Reached once the next tag is not a certificate; for example, three certificate TLVs
            // in a row give a list of size 3 before this read. With none, the list stays empty,
            // and only validate() would reject that.
            tlvSignatureAlgorithm = new TlvSignatureAlgorithm(decoder.getTlv());
            tlvSignData = new TlvSignData(decoder.getTlv());
            tlvSignature = new TlvSignature(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            tlvStatusCode.validate();
        }

        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            } else {
                tlvDeviceKeyHandle.validate();
            }

            if (tlvHash == null) {
                throw new IllegalArgumentException("tlvHash is null");
            } else {
                tlvHash.validate();
            }

            if (tlvHashSignature == null) {
                throw new IllegalArgumentException("tlvHashSignature is null");
            } else {
                tlvHashSignature.validate();
            }

            // An empty list fails as well as null, so a status-0 response must carry at least one
            // certificate; each certificate is then validated in list order.
            if (tlvCertificates == null || tlvCertificates.size() == 0) {
                throw new IllegalArgumentException("tlvCertificates is invalid");
            } else {
                for (TlvCertificate cert : tlvCertificates) {
                    cert.validate();
                }
            }

            if (tlvSignatureAlgorithm == null) {
                throw new IllegalArgumentException("tlvSignatureAlgorithm is null");
            } else {
                tlvSignatureAlgorithm.validate();
            }

            if (tlvSignData == null) {
                throw new IllegalArgumentException("tlvSignData is null");
            } else {
                tlvSignData.validate();
            }

            if (tlvSignature == null) {
                throw new IllegalArgumentException("tlvSignature is null");
            } else {
                tlvSignature.validate();
            }
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());

        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvDeviceKeyHandle.encode());
            encoder.putValue(tlvHash.encode());
            encoder.putValue(tlvHashSignature.encode());

            // Certificates are written between the hash signature and the algorithm, where the
            // decoder's loop expects them; the decoder finds the end by tag alone, so no count is
            // written.
            for (TlvCertificate cert : tlvCertificates) {
                encoder.putValue(cert.encode());
            }

            encoder.putValue(tlvSignatureAlgorithm.encode());
            encoder.putValue(tlvSignData.encode());
            encoder.putValue(tlvSignature.encode());
        }

        return encoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Gives a read-only view over the internal list. For a nonzero status the field is null and
     * Collections.unmodifiableList throws NullPointerException, so check the status before calling
     * this.
     */
    public List<TlvCertificate> getTlvCertificates() {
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

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private TlvHash tlvHash;
        private TlvSignature tlvHashSignature;
        private List<TlvCertificate> tlvCertificates;
        private TlvSignatureAlgorithm tlvSignatureAlgorithm;
        private TlvSignData tlvSignData;
        private TlvSignature tlvSignature;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Copies the list so later changes by the caller do not reach the response; a null
         * argument is ignored and keeps any list set before.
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

        /**
         * Validates after construction, so for status 0 any missing part or an empty certificate
         * list throws instead of returning a response.
         */
        public TlvSaSignInResponse build() {
            TlvSaSignInResponse response = new TlvSaSignInResponse(this);
            response.validate();
            return response;
        }
    }
}
