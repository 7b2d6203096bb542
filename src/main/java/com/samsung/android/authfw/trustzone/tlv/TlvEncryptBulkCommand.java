/*
 * Models a bulk encryption request as one outer element that nests, in a fixed order, one
 * device-key-handle element followed by one or more plain-data elements. The Builder takes both
 * pieces and validates them, the byte[] constructor decodes the children back in the same order,
 * and encode() writes the handle first and then each plain-data entry in list order. Between 1 and
 * 30 plain-data entries are allowed.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvEncryptBulkCommand implements Tlv {
    private static final short sTag = (short) 0x352E;
    private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
    /**
     * The Builder path keeps the caller's list reference, while decoded instances get a fresh
     * ArrayList.
     */
    private final List<TlvPlainData> tlvPlainDataList;

    private TlvEncryptBulkCommand(Builder builder) {
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvPlainDataList = builder.tlvPlainDataList;
    }

    public TlvEncryptBulkCommand(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());

        this.tlvPlainDataList = new ArrayList<>();
        // 10505 is the plain data tag
        while (decoder.isTag((short) 10505)) {
            this.tlvPlainDataList.add(new TlvPlainData(decoder.getTlv()));
        }
    }

    public static Builder newBuilder(TlvDeviceKeyHandle tlvDeviceKeyHandle, List<TlvPlainData> listPlain) {
        return new Builder(tlvDeviceKeyHandle, listPlain);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The handle must be written first because the decoding constructor reads it before
        // looping over plain data.
        encoder.putValue(tlvDeviceKeyHandle.encode());
        for (TlvPlainData plainData : tlvPlainDataList) {
            encoder.putValue(plainData.encode());
        }
        return encoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public List<TlvPlainData> getTlvPlainDataList() {
        return tlvPlainDataList;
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
        tlvDeviceKeyHandle.validate();
        if (tlvPlainDataList == null || tlvPlainDataList.size() == 0) {
            throw new IllegalArgumentException("tlvPlainDataList is empty");
        }
        // A list of 31 entries fails here even when the handle and every entry are otherwise
        // acceptable.
        if (tlvPlainDataList.size() > 30) {
            throw new IllegalArgumentException("tlvPlainDataList is too large : " + tlvPlainDataList.size());
        }
    }

    public static final class Builder {
        private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private final List<TlvPlainData> tlvPlainDataList;

        private Builder(TlvDeviceKeyHandle tlvDeviceKeyHandle, List<TlvPlainData> tlvPlainDataList) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            this.tlvPlainDataList = tlvPlainDataList;
        }

        public TlvEncryptBulkCommand build() {
            TlvEncryptBulkCommand tlvEncryptBulkCommand = new TlvEncryptBulkCommand(this);
            tlvEncryptBulkCommand.validate();
            return tlvEncryptBulkCommand;
        }
    }
}
