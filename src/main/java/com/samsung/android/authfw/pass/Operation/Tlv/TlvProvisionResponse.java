/*
 * Carries the provision reply under tag 0x3701: a status code and, when that status is zero, a
 * server key handle followed by certificates. Decoding, encoding and validate() all branch on the
 * status the same way; for a nonzero status, only the status TLV is read or written.
 * Builder.build() validates and requires at least one certificate for a zero status, while the
 * decoding constructor accepts whatever certificates follow, including none.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvProvisionResponse implements Tlv {
    private static final short sTag = 0x3701;
    private final TlvStatusCode tlvStatusCode;
    private TlvServerKeyHandle tlvServerKeyHandle;
    /**
     * Stays null unless the decoded status is zero or setTlvCertificates received a non-null list.
     */
    private List<TlvCertificate> tlvCertificates;

    private TlvProvisionResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvServerKeyHandle = builder.tlvServerKeyHandle;
        tlvCertificates = builder.tlvCertificates;
    }

    public TlvProvisionResponse(byte[] encoding) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoding);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0x00) {
            tlvServerKeyHandle = new TlvServerKeyHandle(tlvDecoder.getTlv());
            // Starts empty, so a zero-status reply with no certificate TLVs decodes to an empty
            // list rather than null.
            tlvCertificates = new ArrayList<>();
            // certificate tag
            while (tlvDecoder.isTag((short) 0x290D)) {
                tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0x00) {
            tlvEncoder.putValue(tlvServerKeyHandle.encode());
            // Certificates are written in list order, and the decoder adds them in the order read,
            // so their order survives a round trip.
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                tlvEncoder.putValue(tlvCertificate.encode());
            }
        }
        return tlvEncoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Returns a read-only view, so callers cannot change the response's list through it.
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvServerKeyHandle getTlvServerKeyHandle() {
        return tlvServerKeyHandle;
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
        if (tlvStatusCode.getStatusCode() == 0x00) {
            if (tlvServerKeyHandle == null) {
                throw new IllegalArgumentException("tlvServerKeyHandle is null");
            }
            tlvServerKeyHandle.validate();
            // An empty list is rejected as well as a null one, so a built zero-status response
            // always has at least one certificate.
            if (tlvCertificates == null || tlvCertificates.size() == 0) {
                throw new IllegalArgumentException("tlvCertificates is invalid");
            }
            for (TlvCertificate tlvCertificate : tlvCertificates) {
                tlvCertificate.validate();
            }
        }
    }

    static public final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvServerKeyHandle tlvServerKeyHandle;
        private List<TlvCertificate> tlvCertificates;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvProvisionResponse build() {
            TlvProvisionResponse tlvProvisionResponse = new TlvProvisionResponse(this);
            tlvProvisionResponse.validate();
            return tlvProvisionResponse;
        }

        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            // The list is copied, so later changes to the caller's list do not reach the builder;
            // a null argument leaves any earlier value in place.
            if (tlvCertificates != null) {
                this.tlvCertificates = new ArrayList<>(tlvCertificates);
            }
            return this;
        }

        public Builder setTlvServerKeyHandle(TlvServerKeyHandle tlvServerKeyHandle) {
            this.tlvServerKeyHandle = tlvServerKeyHandle;
            return this;
        }
    }
}
