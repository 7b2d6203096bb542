/*
 * Models the reply to a bulk encryption request: a status-code element, followed by encrypted-data
 * elements only when the status code is 0. The status decides both what the byte[] constructor
 * reads and what encode() writes. In that case only, validate() requires 1 to 30 encrypted
 * entries. The Builder takes the status up front and the list through an optional setter.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvEncryptBulkResponse implements Tlv {
    private static final short sTag = (short) 0x372E;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor assigns it only on status 0; otherwise it stays
     * null.
     */
    private List<TlvEncryptedData> tlvEncryptedDataList;

    private TlvEncryptBulkResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedDataList = builder.tlvEncryptedDataList;
    }

    public TlvEncryptBulkResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // Any nonzero status skips the encrypted-data children entirely, so
        // getTlvEncryptedDataList() returns null for such a decoded response.
        if(this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedDataList = new ArrayList<>();
            // 10506 is the encrypted data tag
            while (decoder.isTag((short) 10506)) {
                this.tlvEncryptedDataList.add(new TlvEncryptedData(decoder.getTlv()));
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // With a nonzero status, any list set through the Builder is left out of the encoding. For
        // example, status 5 with two entries encodes only the status element.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            for(TlvEncryptedData encryptedData : tlvEncryptedDataList) {
                encoder.putValue(encryptedData.encode());
            }
        }
        return encoder.encode();
    }

    public List<TlvEncryptedData> getTlvEncryptedDataList() {
        return tlvEncryptedDataList;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // The list rules apply only on status 0; any other status passes with a null or empty
        // list.
        if(tlvStatusCode.getStatusCode() == 0) {
            if (tlvEncryptedDataList == null || tlvEncryptedDataList.size() == 0) {
                throw new IllegalArgumentException("tlvEncryptedDataList is empty");
            }
            if (tlvEncryptedDataList.size() > 30) {
                throw new IllegalArgumentException("tlvEncryptedDataList is too large");
            }
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private List<TlvEncryptedData> tlvEncryptedDataList;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Needed only for a status of 0; returns this so it can be chained before build().
         */
        public Builder setTlvEncryptedDataList(List<TlvEncryptedData> tlvEncryptedDataList) {
            this.tlvEncryptedDataList = tlvEncryptedDataList;
            return this;
        }

        public TlvEncryptBulkResponse build() {
            TlvEncryptBulkResponse tlvEncryptBulkResponse = new TlvEncryptBulkResponse(this);
            tlvEncryptBulkResponse.validate();
            return tlvEncryptBulkResponse;
        }
    }
}
