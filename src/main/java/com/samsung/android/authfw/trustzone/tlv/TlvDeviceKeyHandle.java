/*
 * Wraps one opaque byte array as a single tagged element. Builder creates and validates it, the
 * byte[] constructor rebuilds it from an encoding, and encode() writes the bytes back under the
 * same tag. TlvEncryptCommand and TlvEncryptBulkCommand nest it as their first child.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDeviceKeyHandle implements Tlv {
    private static final short sTag = (short)0x2904;
    private final byte[] deviceKeyHandle;

    private TlvDeviceKeyHandle(Builder builder) {
        this.deviceKeyHandle = builder.deviceKeyHandle;
    }

    /**
     * Unlike Builder.build(), this path does not call validate().
     */
    public TlvDeviceKeyHandle(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.deviceKeyHandle = decoder.getValue();
    }

    public static Builder newBuilder(byte[] deviceKeyHandle) {
        return new Builder(deviceKeyHandle);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(deviceKeyHandle)
                .encode();
    }

    public byte[] getDeviceKeyHandle() {
        // Returns the stored array itself, not a copy, so writing to it changes what encode()
        // emits.
        return deviceKeyHandle;
    }

    @Override
    public String toString() {
        // Fixed text keeps the handle bytes out of logs and string concatenation.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
            throw new IllegalArgumentException("deviceKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] deviceKeyHandle;
        private Builder(byte[] deviceKeyHandle) {
            this.deviceKeyHandle = deviceKeyHandle;
        }
        public TlvDeviceKeyHandle build() {
            TlvDeviceKeyHandle tlvDeviceKeyHandle = new TlvDeviceKeyHandle(this);
            tlvDeviceKeyHandle.validate();
            return tlvDeviceKeyHandle;
        }
    }
}
