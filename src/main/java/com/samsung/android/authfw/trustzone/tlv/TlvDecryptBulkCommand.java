/*
 * Models a bulk decrypt request under tag 0x352D: one device key handle followed by a run of
 * encrypted-data records. The builder validates that pair. The byte[] constructor decodes the two
 * parts in that order with TlvDecoder, and encode writes them back in the same order through
 * TlvEncoder. Each nested record is encoded and validated by its own type.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvDecryptBulkCommand implements Tlv {
    private final static short sTag = 0x352D;

    public static final class Builder {
        private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private final List<TlvEncryptedData> tlvEncryptedDataList;

        /**
         * Both references are stored as given. The list is not copied, so later changes to it
         * reach the built command.
         */
        private Builder(TlvDeviceKeyHandle tlvDeviceKeyHandle, List<TlvEncryptedData> tlvEncryptedDataList) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            this.tlvEncryptedDataList = tlvEncryptedDataList;
        }

        public TlvDecryptBulkCommand build() {
            TlvDecryptBulkCommand tlvDecryptBulkCommand = new TlvDecryptBulkCommand(this);
            tlvDecryptBulkCommand.validate();
            return tlvDecryptBulkCommand;
        }
    }

    public static Builder newBuilder(
        TlvDeviceKeyHandle tlvDeviceKeyHandle,
        List<TlvEncryptedData> tlvEncryptedDataList) {
        return new Builder(
            tlvDeviceKeyHandle,
            tlvEncryptedDataList);
    }

    private TlvDecryptBulkCommand(Builder builder) {
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvEncryptedDataList = builder.tlvEncryptedDataList;
    }

    private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private final List<TlvEncryptedData> tlvEncryptedDataList;

    public TlvDecryptBulkCommand(byte[] src) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, src);
        // The first nested record is read as the key handle whatever its tag. getTlv throws
        // IllegalStateException if its length runs past the value.
        this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(tlvDecoder.getTlv());
        this.tlvEncryptedDataList = new ArrayList<>();
        // Collects consecutive records tagged 0x290A. The loop stops at the first other tag or
        // when fewer than 2 bytes remain, and anything left after that is not read. validate is
        // not called, so zero or more than 30 items are accepted here.
        while (tlvDecoder.isTag((short) 0x290A)) {
            this.tlvEncryptedDataList.add(new TlvEncryptedData(tlvDecoder.getTlv()));
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        // The handle is written first and the items after it, matching the order the byte[]
        // constructor reads them.
        tlvEncoder.putValue(this.tlvDeviceKeyHandle.encode());
        for (TlvEncryptedData _tlvEncryptedData : this.tlvEncryptedDataList) {
            tlvEncoder.putValue(_tlvEncryptedData.encode());
        }
        return tlvEncoder.encode();
    }

    @Override
    public void validate() {
        // The handle is checked before the list, so a bad handle is reported ahead of a bad list.
        if (this.tlvDeviceKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
        }
        this.tlvDeviceKeyHandle.validate();
        // Requires 1 to 30 encrypted items: an empty or null list throws, 30 passes and 31 throws.
        if (this.tlvEncryptedDataList == null || this.tlvEncryptedDataList.size() == 0) {
            throw new IllegalArgumentException("tlvEncryptedDataList is empty");
        }
        if (this.tlvEncryptedDataList.size() > 30) {
            throw new IllegalArgumentException("tlvEncryptedDataList is too large : " + this.tlvEncryptedDataList.size());
        }
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public List<TlvEncryptedData> getTlvEncryptedDataList() {
        // Returns the live list, so edits to it change later encode and validate results.
        return tlvEncryptedDataList;
    }


    @Override
    public String toString() {
        return "hidden field";
    }
}
