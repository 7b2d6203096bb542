/*
 * Models a sign-up response whose nested elements start with a status code, where only a status of
 * 0 adds a device key handle, a provision assertion and one or more certificates. Objects come
 * from the Builder, whose build() runs validate() before returning, or from the byte constructor,
 * which reads elements in the same order encode() writes them. On both paths the status code
 * decides which of the other fields exist.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TlvSaSignUpResponse implements Tlv {

    private static final short sTag = 14097;
    private final TlvStatusCode tlvStatusCode;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private TlvProvisionAssertion tlvProvisionAssertion;
    private List<TlvCertificate> tlvCertificates;

    private TlvSaSignUpResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvProvisionAssertion = builder.tlvProvisionAssertion;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvSaSignUpResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // Only a status of 0 has further elements to read. For any other value, such as 1,
        // decoding stops after the status code, and the key handle, assertion and certificate list
        // stay null.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
            tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
            tlvCertificates = new ArrayList<>();
            // Collects certificates for as long as the next nested element has tag 10509. Three
            // such elements in a row give a three-item list, and none gives an empty list.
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
        // Mirrors the decoder: a nonzero status writes only the status code, so the remaining
        // fields are neither written nor needed.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvDeviceKeyHandle.encode());
            encoder.putValue(tlvProvisionAssertion.encode());
            for (TlvCertificate certificate : tlvCertificates) {
                encoder.putValue(certificate.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvCertificate> getTlvCertificates() {
        // Wraps the stored list in a read-only view, so callers cannot add or remove certificates
        // through it.
        return Collections.unmodifiableList(tlvCertificates);
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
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

        // With status 0 every field is required and the certificate list must hold at least one
        // entry, while other statuses check only the status code.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            }
            tlvDeviceKeyHandle.validate();
            if (tlvProvisionAssertion == null) {
                throw new IllegalArgumentException("tlvProvisionAssertion is null");
            }
            tlvProvisionAssertion.validate();
            if (tlvCertificates == null || tlvCertificates.size() == 0) {
                throw new IllegalArgumentException("tlvCertificates is invalid");
            }
            for (TlvCertificate certificate : tlvCertificates) {
                certificate.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private TlvProvisionAssertion tlvProvisionAssertion;
        private List<TlvCertificate> tlvCertificates;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvSaSignUpResponse build() {
            TlvSaSignUpResponse tlv = new TlvSaSignUpResponse(this);
            tlv.validate();
            return tlv;
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the built
         * object. A null argument leaves any earlier list in place.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificate) {
            if (tlvCertificate != null) {
                this.tlvCertificates = new ArrayList<>(tlvCertificate);
            }
            return this;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        /**
         * Stores the provision assertion, which encode() writes right after the device key handle.
         */
        public Builder setTlvServerKeyHandle(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }
    }
}
