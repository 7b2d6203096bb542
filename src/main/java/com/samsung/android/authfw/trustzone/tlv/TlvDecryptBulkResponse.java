/*
 * Models the bulk decrypt reply under tag 0x372D: a status code record, followed by plain-data
 * records only when that status is 0. Decoding, encoding and validate all branch on the same
 * status test, so a non-zero status carries just the status record. The builder takes the status
 * up front and the list through an optional setter called before build.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvDecryptBulkResponse implements Tlv {
    private final static short sTag = 0x372D;

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        /**
         * Stays null unless setTlvPlainDataList is called. build accepts that when the status is
         * non-zero.
         */
        private List<TlvPlainData> tlvPlainDataList;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvDecryptBulkResponse build() {
            TlvDecryptBulkResponse tlvDecryptBulkResponse = new TlvDecryptBulkResponse(this);
            tlvDecryptBulkResponse.validate();
            return tlvDecryptBulkResponse;
        }

        /**
         * Stores the list by reference and returns the builder for chaining. It must be set before
         * build when the status is 0, or validate throws.
         */
        public Builder setTlvPlainDataList(List<TlvPlainData> tlvPlainDataList) {
            this.tlvPlainDataList = tlvPlainDataList;
            return this;
        }
    }

    public static Builder newBuilder(
        TlvStatusCode tlvStatusCode) {
        return new Builder(
            tlvStatusCode);
    }

    private TlvDecryptBulkResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainDataList = builder.tlvPlainDataList;
    }

    private final TlvStatusCode tlvStatusCode;
    private List<TlvPlainData> tlvPlainDataList;

    public TlvDecryptBulkResponse(byte[] src) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, src);
        this.tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        // Example: status 0 followed by two 0x2909 records gives a two-item list. A status of 5
        // leaves the list null, whatever bytes follow.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvPlainDataList = new ArrayList<>();
            // Ends at the first record with another tag or when fewer than 2 bytes remain. The
            // count is not checked against the 30 limit here.
            while (tlvDecoder.isTag((short) 0x2909)) {
                this.tlvPlainDataList.add(new TlvPlainData(tlvDecoder.getTlv()));
            }
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(this.tlvStatusCode.encode());
        // Skipped for a non-zero status even if a list was set through the builder, so that list
        // never reaches the encoded bytes.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            for (TlvPlainData _tlvPlainData : this.tlvPlainDataList) {
                tlvEncoder.putValue(_tlvPlainData.encode());
            }
        }
        return tlvEncoder.encode();
    }

    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        // The 1-to-30 limit applies only on status 0. Any other status passes with any list or
        // none.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvPlainDataList == null || this.tlvPlainDataList.size() == 0) {
                throw new IllegalArgumentException("tlvPlainDataList is empty");
            }
            if (this.tlvPlainDataList.size() > 30) {
                throw new IllegalArgumentException("tlvPlainDataList is too large");
            }
        }
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public List<TlvPlainData> getTlvPlainDataList() {
        return tlvPlainDataList;
    }


    @Override
    public String toString() {
        return "hidden field";
    }
}
