/*
 * Wraps a device key handle byte array as a single tag-length-value element, built through a
 * validating builder or parsed from bytes whose value becomes the handle.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvDeviceKeyHandle implements Tlv {
    private static final short sTag = 10500;
    private final byte[] deviceKeyHandle;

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

    private TlvDeviceKeyHandle(Builder builder) {
        this.deviceKeyHandle = builder.deviceKeyHandle;
    }

    /**
     * Runs no validate, so an absent or empty value is caught only if the caller calls validate
     * afterwards.
     */
    public TlvDeviceKeyHandle(byte[] data) {
        this.deviceKeyHandle = TlvDecoder.newDecoder(sTag, data).getValue();
    }

    public static Builder newBuilder(byte[] deviceKeyHandle) {
        return new Builder(deviceKeyHandle);
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.deviceKeyHandle).encode();
    }

    /**
     * Returns the held array itself, so changes made by the caller show up in later encode output.
     */
    public byte[] getDeviceKeyHandle() {
        return this.deviceKeyHandle;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.deviceKeyHandle == null || this.deviceKeyHandle.length == 0) {
            throw new IllegalArgumentException("deviceKeyHandle is invalid");
        }
    }
}
