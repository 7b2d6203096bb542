/*
 * Holds a recovery-key response under tag 0x3730 whose content depends on its status code. With
 * status 0 it carries a device key handle and a key type after the status; otherwise it carries
 * only the status. The parsing constructor, encode() and validate() all apply that same test, and
 * the Builder's build() runs validate() before returning.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRecoveryKeyResponse implements Tlv {
    private static final short sTag = 0x3730;

    private final TlvStatusCode tlvStatusCode;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private TlvKeyType tlvKeyType;

    private TlvRecoveryKeyResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvKeyType = builder.tlvKeyType;
    }

    /**
     * For a non-zero status the decoder is not read past the status element, so the handle and key
     * type stay null and their getters return null.
     */
    public TlvRecoveryKeyResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
            this.tlvKeyType = new TlvKeyType(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // Only status 0 writes the two extra elements; with a non-zero status, any handle or key
        // type set on the builder is left out of the output.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvDeviceKeyHandle.encode());
            encoder.putValue(this.tlvKeyType.encode());
        }
        return encoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvKeyType getTlvKeyType() {
        return tlvKeyType;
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
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();

        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvDeviceKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
            }

            this.tlvDeviceKeyHandle.validate();

            if (this.tlvKeyType == null) {
                throw new IllegalArgumentException("tlvKeyType is null");
            }
            this.tlvKeyType.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private TlvKeyType tlvKeyType;

        /**
         * Public, unlike the private Builder constructors of the command classes, so a Builder can
         * be created directly as well as through newBuilder.
         */
        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvRecoveryKeyResponse build() {
            TlvRecoveryKeyResponse object = new TlvRecoveryKeyResponse(this);
            object.validate();
            return object;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public Builder setTlvKeyType(TlvKeyType tlvKeyType) {
            this.tlvKeyType = tlvKeyType;
            return this;
        }
    }
}
