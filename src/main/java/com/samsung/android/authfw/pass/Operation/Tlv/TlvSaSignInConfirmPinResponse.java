/*
 * Models a response element with a status code and, only when that code is 0, a provision
 * assertion followed by a device key handle. Objects from the Builder are validated on build,
 * while the byte-array constructor parses without validation. Encode, the parsing constructor and
 * validate all branch on the same status-is-0 test, so a change to the payload in one of them has
 * to be made in all three.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSaSignInConfirmPinResponse implements Tlv {
    private static final short sTag = (short) 0x3713;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These are not final because the parsing constructor assigns them only on the status-0 path.
     * For a nonzero status they stay null.
     */
    private TlvProvisionAssertion tlvProvisionAssertion;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;

    private TlvSaSignInConfirmPinResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
    }

    /**
     * The status code is the only required argument, and the two setters supply the payload needed
     * when the status will be 0. With a nonzero status, values set here are neither encoded nor
     * validated.
     */
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvProvisionAssertion tlvProvisionAssertion;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvProvisionAssertion(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public TlvSaSignInConfirmPinResponse build() {
            TlvSaSignInConfirmPinResponse tlvSaSignInConfirmPinResponse = new TlvSaSignInConfirmPinResponse(this);
            tlvSaSignInConfirmPinResponse.validate();
            return tlvSaSignInConfirmPinResponse;
        }
    }

    /**
     * The status code is decoded first because it decides whether any more children are read. With
     * status 0, the assertion and then the key handle follow; with any other value, decoding stops
     * after the status.
     */
    public TlvSaSignInConfirmPinResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
            tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // For example, status 0 produces status, assertion and key handle inside the outer
        // element, while status 2 produces the status element alone.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvProvisionAssertion.encode());
            encoder.putValue(tlvDeviceKeyHandle.encode());
        }
        return encoder.encode();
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

        // Payload checks are skipped for a nonzero status, so a failure response built without an
        // assertion or key handle is accepted.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvProvisionAssertion == null) {
                throw new IllegalArgumentException("tlvProvisionAssertion is null");
            }
            tlvProvisionAssertion.validate();

            if (tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            }
            tlvDeviceKeyHandle.validate();
        }
    }
}
