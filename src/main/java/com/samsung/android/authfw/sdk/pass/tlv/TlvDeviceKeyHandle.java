/*
 * Holds a device key handle as a single TLV element tagged with sTag. Builder.build validates the
 * handle before returning it. The byte-array constructor instead decodes an encoded element with
 * TlvDecoder and keeps the value bytes after the 4-byte header. encode rebuilds the element from
 * the tag and the stored bytes.
 */
package com.samsung.android.authfw.sdk.pass.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvDeviceKeyHandle implements Tlv {
    private static final short sTag = 10500;
    private final byte[] deviceKeyHandle;

    public static final class Builder {
        private final byte[] deviceKeyHandle;

        private Builder(byte[] deviceKeyHandle) {
            this.deviceKeyHandle = deviceKeyHandle;
        }

        public TlvDeviceKeyHandle build() {
            TlvDeviceKeyHandle self = new TlvDeviceKeyHandle(this);
            self.validate();
            return self;
        }
    }

    private TlvDeviceKeyHandle(Builder builder) {
        this.deviceKeyHandle = builder.deviceKeyHandle;
    }

    public TlvDeviceKeyHandle(byte[] original) {
        this.deviceKeyHandle = TlvDecoder.newDecoder(sTag, original).getValue();
    }

    public static Builder newBuilder(byte[] deviceKeyHandle) {
        return new Builder(deviceKeyHandle);
    }

    @Override // com.samsung.android.authfw.sdk.pass.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.deviceKeyHandle).encode();
    }

    public byte[] getDeviceKeyHandle() {
        return this.deviceKeyHandle;
    }

    /**
     * Returns fixed text instead of the handle bytes, so string conversion never shows them.
     */
    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.sdk.pass.tlv.Tlv
    public void validate() {
        byte[] deviceKeyHandle = this.deviceKeyHandle;
        if (deviceKeyHandle == null) {
            throw new IllegalArgumentException("deviceKeyHandle is null");
        } else if (deviceKeyHandle.length == 0) {
            throw new IllegalArgumentException("deviceKeyHandle is invalid");
        }
    }
}
