/*
 * Holds an encrypt response and converts it to and from nested tag-length-value bytes. The status
 * code comes first, and only a status of 0 is followed by encrypted data; the parsing constructor,
 * encode and validate all apply that rule in the same way.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvEncryptResponse implements Tlv {
    private static final short sTag = 14084;
    private final TlvStatusCode tlvStatusCode;
    private TlvEncryptedData tlvEncryptedData;

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvEncryptedData tlvEncryptedData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvEncryptResponse build() {
            TlvEncryptResponse tlvEncryptResponse = new TlvEncryptResponse(this);
            tlvEncryptResponse.validate();
            return tlvEncryptResponse;
        }

        /**
         * Needed only for status 0; for any other status the value set here is kept in the object
         * but is never encoded or checked.
         */
        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            return this;
        }
    }

    private TlvEncryptResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedData = builder.tlvEncryptedData;
    }

    /**
     * With a nonzero status the encrypted data field stays null and nothing more is read.
     */
    public TlvEncryptResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedData = new TlvEncryptedData(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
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

    /**
     * Encrypted data is required and validated only for status 0; for example, status 0 without it
     * fails with "tlvEncryptedData is null", while status 1 without it passes.
     */
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvEncryptedData == null) {
                throw new IllegalArgumentException("tlvEncryptedData is null");
            }
            this.tlvEncryptedData.validate();
        }
    }
}
