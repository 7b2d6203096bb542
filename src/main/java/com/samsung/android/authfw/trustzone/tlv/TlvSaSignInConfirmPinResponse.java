/*
 * Models a response whose contents depend on a status code. When the status is 0, a provision
 * assertion and a device key handle follow it; for any other status the response holds the status
 * alone. Decoding, validation and encoding all branch on the same getStatusCode() == 0 test, so
 * the two extra parts are read, required and written together. The builder takes the status up
 * front and the extra parts through setters, and build() enforces the rule.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSaSignInConfirmPinResponse implements Tlv {
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final and left null when the status is nonzero, whether the instance is built or
     * decoded.
     */
    private TlvProvisionAssertion tlvProvisionAssertion;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;

    private static final short sTag = 0x3713;

    private TlvSaSignInConfirmPinResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
    }

    public TlvSaSignInConfirmPinResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // Only a zero status is followed by more children. For example, status 0 reads two more
        // TLVs, while status 5 reads none and both fields stay null.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
            tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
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

        // The extra parts are checked only for status 0; for any other status, values set through
        // the builder are neither required nor checked.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvProvisionAssertion == null) {
                throw new IllegalArgumentException("tlvProvisionAssertion is null");
            } else {
                tlvProvisionAssertion.validate();
            }

            if (tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            } else {
                tlvDeviceKeyHandle.validate();
            }
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());

        // Mirrors the decoder: for a nonzero status, parts set on the builder are left out, so
        // decoding this output gives null for both.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvProvisionAssertion.encode());
            encoder.putValue(tlvDeviceKeyHandle.encode());
        }

        return encoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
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

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvProvisionAssertion tlvProvisionAssertion;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;

        /**
         * Public, so it can be created directly as well as through newBuilder; only the status is
         * required at this point.
         */
        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public Builder setTlvProvisionAssertion(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }

        /**
         * Validation runs here, so a status-0 response missing either extra part throws
         * IllegalArgumentException.
         */
        public TlvSaSignInConfirmPinResponse build() {
            TlvSaSignInConfirmPinResponse response = new TlvSaSignInConfirmPinResponse(this);
            response.validate();
            return response;
        }
    }
}
