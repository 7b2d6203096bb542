/*
 * Has the same shape as TlvDeviceKeyHandle but uses its own tag. It holds one opaque byte array,
 * which is built and validated through Builder, decoded by the byte[] constructor and written back
 * by encode(). TlvEncryptPasskeyCommand nests it as its first child.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDeviceKeyHandlePsk implements Tlv {
    private static final short sTag = (short) 0x2955;
    private final byte[] deviceKeyHandle;

    private TlvDeviceKeyHandlePsk(Builder builder) {
        this.deviceKeyHandle = builder.deviceKeyHandle;
    }

    /**
     * This constructor does not call validate(), so the non-empty rule is enforced only on the
     * Builder path or when a caller invokes validate() itself.
     */
    public TlvDeviceKeyHandlePsk(byte[] encoded) {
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
        return deviceKeyHandle;
    }

    @Override
    public String toString() {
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

        /**
         * Validates before returning, so build() throws IllegalArgumentException for a null or
         * zero-length array instead of yielding an unusable element.
         */
        public TlvDeviceKeyHandlePsk build() {
            TlvDeviceKeyHandlePsk tlvDeviceKeyHandle = new TlvDeviceKeyHandlePsk(this);
            tlvDeviceKeyHandle.validate();
            return tlvDeviceKeyHandle;
        }
    }
}
