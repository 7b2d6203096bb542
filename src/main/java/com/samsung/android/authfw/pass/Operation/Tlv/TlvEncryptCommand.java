/*
 * Holds an encrypt command made of a device key handle and plain data, and converts it to and from
 * nested tag-length-value bytes with the key handle first. The builder's build runs validate,
 * while the byte-array constructor only parses.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvEncryptCommand implements Tlv {
    private static final short sTag = 13572;
    private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private final TlvPlainData tlvPlainData;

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

    private TlvEncryptCommand(Builder builder) {
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvPlainData = builder.tlvPlainData;
    }

    /**
     * Reads exactly two nested elements, key handle then plain data, in the same order that encode
     * writes them; no checks run here.
     */
    public TlvEncryptCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
        this.tlvPlainData = new TlvPlainData(decoder.getTlv());
    }

    public static Builder newBuilder(TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvPlainData tlvPlainData) {
        return new Builder(tlvDeviceKeyHandle, tlvPlainData);
    }

    /**
     * Each part's complete element, tag and length included, becomes part of the outer value; a
     * null part raises NullPointerException here.
     */
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvDeviceKeyHandle.encode());
        encoder.putValue(this.tlvPlainData.encode());
        return encoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return this.tlvDeviceKeyHandle;
    }

    public TlvPlainData getTlvPlainData() {
        return this.tlvPlainData;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Both parts are required and each validates itself in turn; the first failure stops the
     * check.
     */
    public void validate() {
        if (this.tlvDeviceKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
        }
        this.tlvDeviceKeyHandle.validate();
        if (this.tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        this.tlvPlainData.validate();
    }
}
