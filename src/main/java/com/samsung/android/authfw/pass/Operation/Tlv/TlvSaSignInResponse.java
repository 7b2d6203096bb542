/*
 * Models a response element with a status code and, only when that code is 0, a single device key
 * handle. Builder instances are validated on build, while the byte-array constructor decodes
 * without validation. The same status-is-0 test guards decoding, encoding and validation of the
 * key handle.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSaSignInResponse implements Tlv {
    private static final short sTag = (short) 0x3712;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Stays null when a parsed response carries a nonzero status, and getTlvDeviceKeyHandle then
     * returns null.
     */
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;

    private TlvSaSignInResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;

        /**
         * This constructor is public, so a Builder can be created directly as well as through
         * newBuilder.
         */
        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public TlvSaSignInResponse build() {
            TlvSaSignInResponse tlvSaSignInResponse = new TlvSaSignInResponse(this);
            tlvSaSignInResponse.validate();
            return tlvSaSignInResponse;
        }
    }

    public TlvSaSignInResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The key handle is read only when the status is 0. For status 1, for example, nothing is
        // read after the status element.
        if (tlvStatusCode.getStatusCode() == 0) {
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
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvDeviceKeyHandle.encode());
        }
        return encoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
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

        // A missing key handle is an error only for status 0. For any other status it is not
        // checked at all.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            }
            tlvDeviceKeyHandle.validate();
        }
    }
}
