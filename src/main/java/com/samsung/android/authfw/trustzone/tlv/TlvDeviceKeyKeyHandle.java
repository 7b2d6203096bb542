/*
 * Carries one opaque byte array as a single element under this class's own tag. Builder builds and
 * validates it, the byte[] constructor restores it from an encoding, and encode() writes it back.
 * Only null or zero-length arrays are rejected.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDeviceKeyKeyHandle implements Tlv {
    private static final short sTag = (short)0x294D;
    private final byte[] deviceKeyKeyHandle;

    private TlvDeviceKeyKeyHandle(Builder builder) {
        this.deviceKeyKeyHandle = builder.deviceKeyKeyHandle;
    }

    /**
     * Skips validate(), unlike Builder.build(); call it explicitly if the decoded value must be
     * non-empty.
     */
    public TlvDeviceKeyKeyHandle(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.deviceKeyKeyHandle = decoder.getValue();
    }

    public static Builder newBuilder(byte[] deviceKeyKeyHandle) {
        return new Builder(deviceKeyKeyHandle);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(deviceKeyKeyHandle)
                .encode();
    }

    public byte[] getDeviceKeyKeyHandle() {
        return deviceKeyKeyHandle;
    }

    @Override
    public String toString() {
        // Fixed text, so the handle bytes never show up in logs or string concatenation.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (deviceKeyKeyHandle == null || deviceKeyKeyHandle.length == 0) {
            throw new IllegalArgumentException("deviceKeyKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] deviceKeyKeyHandle;

        /**
         * Stores the array reference without checking it; the check happens in build().
         */
        private Builder(byte[] deviceKeyKeyHandle) {
            this.deviceKeyKeyHandle = deviceKeyKeyHandle;
        }

        public TlvDeviceKeyKeyHandle build() {
            TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle = new TlvDeviceKeyKeyHandle(this);
            tlvDeviceKeyKeyHandle.validate();
            return tlvDeviceKeyKeyHandle;
        }
    }
}
