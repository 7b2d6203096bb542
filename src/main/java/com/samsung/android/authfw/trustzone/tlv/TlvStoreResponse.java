/*
 * Represents a store response: a status code always, and encrypted data only when the status is 0.
 * The decoding constructor, encode and validate each test that same condition, so the three must
 * be changed together to keep reading and writing in step. The builder takes the status up front,
 * and the encrypted data can be set before build validates.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvStoreResponse implements Tlv {

    private static final short sTag = (short) 14117; /* 0x3725 */
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor assigns it only on status 0, leaving it null
     * otherwise.
     */
    private TlvEncryptedData tlvEncryptedData;

    private TlvStoreResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedData = builder.tlvEncryptedData;
    }

    public TlvStoreResponse(byte[] input) {
        TlvDecoder decoder = TlvDecoder.newDecoder(TlvStoreResponse.sTag, input);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // For example, a status of 0 leads to reading a second nested element as encrypted data;
        // any other status stops after the status code.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedData = new TlvEncryptedData(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(TlvStoreResponse.sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // Status 0 requires non-null encrypted data, which validate checks on build.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvEncryptedData.encode());
        }
        return encoder.encode();
    }

    public TlvEncryptedData getTlvEncryptedData() {
        return this.tlvEncryptedData;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        TlvStatusCode tlvStatusCode = this.tlvStatusCode;
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // A non-zero status skips the encrypted data check, so data set through the builder is
        // neither validated nor written by encode.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            TlvEncryptedData tlvEncryptedData = this.tlvEncryptedData;
            if (tlvEncryptedData == null) {
                throw new IllegalArgumentException("tlvEncryptedData is null");
            }
            tlvEncryptedData.validate();
        }
    }

    public static final class Builder {
        private TlvEncryptedData tlvEncryptedData;
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvStoreResponse build() {
            TlvStoreResponse response = new TlvStoreResponse(this);
            response.validate();
            return response;
        }

        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            return this;
        }
    }
}
