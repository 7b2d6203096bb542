/*
 * Holds the reply to the encrypt command, tag 0x3721: a status code and, for status 0, a nested
 * TlvEncryptedData element. Decoding reads the status code first and parses the encrypted data
 * only when that code is 0, and encode() uses the same test to decide whether to write it. Built
 * instances pass validate(), while decoded ones are taken as read.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvKey32Iv16EncryptResponse implements Tlv {
    static private final short sTag = (short) 0x3721;

    // required item
    private final TlvStatusCode tlvStatusCode;

    // optional item
    private TlvEncryptedData tlvEncryptedData;

    // constructor
    private TlvKey32Iv16EncryptResponse(Builder builder) {
        tlvStatusCode = builder.getTlvStatusCode();
        tlvEncryptedData = builder.getTlvEncryptedData();
    }

    public TlvKey32Iv16EncryptResponse(byte[] message) {
        final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, message);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        // With status 0 the next nested element must be the encrypted data; with any other status
        // nothing more is read.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvEncryptedData = new TlvEncryptedData(tlvDecoder.getTlv());
        }
    }

    static public Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvEncoder.putValue(tlvEncryptedData.encode());
        }
        return tlvEncoder.encode();
    }

    public TlvEncryptedData getTlvEncryptedData() {
        return tlvEncryptedData;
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
        // For status 0 the encrypted data is validated only if present, so a null value passes
        // here; a non-zero status skips the check entirely.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvEncryptedData != null) {
                tlvEncryptedData.validate();
            }
        }
    }

    static public final class Builder {
        // required item
        private final TlvStatusCode tlvStatusCode;

        // optional item
        private TlvEncryptedData tlvEncryptedData;

        // constructor
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Meant for success replies; encode() and validate() ignore this value when the status
         * code is not 0.
         */
        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            return this;
        }

        public TlvKey32Iv16EncryptResponse build() {
            final TlvKey32Iv16EncryptResponse tlvKey32Iv16EncryptResponse
                    = new TlvKey32Iv16EncryptResponse(this);
            tlvKey32Iv16EncryptResponse.validate();
            return tlvKey32Iv16EncryptResponse;
        }

        private TlvStatusCode getTlvStatusCode() {
            return tlvStatusCode;
        }

        private TlvEncryptedData getTlvEncryptedData() {
            return tlvEncryptedData;
        }
    }
}
