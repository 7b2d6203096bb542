/*
 * Models an encrypt response as a TLV element: a status code, followed by an encrypted-data child
 * only when the status is 0. Build through newBuilder(...).build(), which checks that pairing, or
 * parse bytes with the byte constructor, which reads the status first and then the payload if
 * present. encode() and the byte constructor must keep the same child order.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptResponse implements Tlv {
    private static final short sTag = (short) 14084;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Null whenever the status is nonzero, and also when the Builder setter was never called.
     */
    private TlvEncryptedData tlvEncryptedData;

    public static final class Builder {
        private TlvEncryptedData tlvEncryptedData;
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            return this;
        }

        public TlvEncryptResponse build() {
            TlvEncryptResponse tlvEncryptResponse =
                    new TlvEncryptResponse(this);
            // Rejects a status-0 response without encrypted data before it can be encoded.
            tlvEncryptResponse.validate();
            return tlvEncryptResponse;
        }
    }

    private TlvEncryptResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedData = builder.tlvEncryptedData;
    }

    public TlvEncryptResponse(byte[] message) {
        TlvDecoder tlv = TlvDecoder.newDecoder(sTag, message);
        this.tlvStatusCode = new TlvStatusCode(tlv.getTlv());
        // Decoding is conditional in the same way as encode(). A nonzero status leaves any
        // trailing bytes unread.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedData = new TlvEncryptedData(tlv.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // Skipped for a nonzero status, so a payload stored with such a status is not written.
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

    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        // With status 0 a null payload throws, and otherwise the nested validate() rejects an
        // empty one.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvEncryptedData == null) {
                throw new IllegalArgumentException("tlvEncryptedData is null");
            }
            this.tlvEncryptedData.validate();
        }
    }
}
