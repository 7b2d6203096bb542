/*
 * Models a single encryption request as an outer element nesting exactly two children in fixed
 * order: a device key handle, then one plain-data element. The Builder takes both and validates
 * them, the byte[] constructor reads them back in that order, and encode() writes them the same
 * way.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptCommand implements Tlv {
    private static final short sTag = (short) 0x3504;
    private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private final TlvPlainData tlvPlainData;

    private TlvEncryptCommand(Builder builder) {
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvPlainData = builder.tlvPlainData;
    }

    /**
     * Reads children by position: the first is decoded as a device key handle and the second as
     * plain data. No validate() call is made on this path.
     */
    public TlvEncryptCommand(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
        this.tlvPlainData = new TlvPlainData(decoder.getTlv());
    }

    public static Builder newBuilder(TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvPlainData tlvPlainData) {
        return new Builder(tlvDeviceKeyHandle, tlvPlainData);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Order must match the decoding constructor, which takes the first child as the handle.
        encoder.putValue(tlvDeviceKeyHandle.encode());
        encoder.putValue(tlvPlainData.encode());
        return encoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvDeviceKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
        }
        // Each child's own validate() runs after its null check, so an empty handle array is
        // rejected here too, not just a missing child.
        tlvDeviceKeyHandle.validate();
        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();
    }

    public static final class Builder {
        private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private final TlvPlainData tlvPlainData;

        private Builder(TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvPlainData tlvPlainData) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            this.tlvPlainData = tlvPlainData;
        }

        public TlvEncryptCommand build() {
            TlvEncryptCommand tlvEncryptCommand = new TlvEncryptCommand(this);
            tlvEncryptCommand.validate();
            return tlvEncryptCommand;
        }
    }
}
