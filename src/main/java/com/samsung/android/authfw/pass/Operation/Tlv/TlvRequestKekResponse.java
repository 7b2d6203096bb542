/*
 * Models a response message holding a status code and, only when that code is 0, an encrypted
 * message, an encrypted key and wrapped data, all nested inside one outer element with a fixed
 * tag. Objects come either from the Builder, whose build step runs validate, or from the
 * byte-array constructor, which parses and does not validate. The status code decides which
 * children encode writes, which ones the parsing constructor reads and which ones validate checks,
 * so all three must keep the same condition and the same order.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvRequestKekResponse implements Tlv {
    /**
     * Outer tag handed to both TlvDecoder and TlvEncoder, so parsing and encoding agree on the
     * element being handled.
     */
    private static final short sTag = (short) 0x370f;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These three are not final because the parsing constructor assigns them only when the status
     * code is 0. For any other status they stay null.
     */
    private TlvEncryptedData tlvEncryptedMessage;
    private TlvEncryptedKey tlvEncryptedKey;
    private TlvWrappedData tlvWrappedData;

    private TlvRequestKekResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvEncryptedMessage = builder.tlvEncryptedMessage;
        tlvEncryptedKey = builder.tlvEncryptedKey;
        tlvWrappedData = builder.tlvWrappedData;
    }

    /**
     * The status code is required up front, while the three payload children are optional setters
     * that matter only when the status code will be 0.
     */
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvEncryptedData tlvEncryptedMessage;
        private TlvEncryptedKey tlvEncryptedKey;
        private TlvWrappedData tlvWrappedData;

        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Stores into tlvEncryptedMessage even though the setter is named for encrypted data.
         */
        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedData) {
            this.tlvEncryptedMessage = tlvEncryptedData;
            return this;
        }

        public Builder setTlvEncryptedKey(TlvEncryptedKey tlvEncryptedKey) {
            this.tlvEncryptedKey = tlvEncryptedKey;
            return this;
        }

        public Builder setTlvWrappedData(TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
            return this;
        }

        /**
         * Validation runs before the object is returned, so a builder with status 0 and a missing
         * child throws IllegalArgumentException here rather than failing later in encode.
         */
        public TlvRequestKekResponse build() {
            TlvRequestKekResponse tlvRequestKekResponse = new TlvRequestKekResponse(this);
            tlvRequestKekResponse.validate();
            return tlvRequestKekResponse;
        }
    }

    /**
     * Reads children in the order encode writes them: status code first, then message, key and
     * wrapped data, but only if the status is 0. No validate call is made, so a nonzero status
     * gives an object whose three payload getters return null.
     */
    public TlvRequestKekResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);

        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvEncryptedMessage = new TlvEncryptedData(decoder.getTlv());
            tlvEncryptedKey = new TlvEncryptedKey(decoder.getTlv());
            tlvWrappedData = new TlvWrappedData(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // For a nonzero status, say 3, only the status code element is written, and any payload
        // set on the builder is dropped.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvEncryptedMessage.encode());
            encoder.putValue(tlvEncryptedKey.encode());
            encoder.putValue(tlvWrappedData.encode());
        }
        return encoder.encode();
    }

    public TlvEncryptedKey getTlvEncryptedKey() {
        return tlvEncryptedKey;
    }

    public TlvEncryptedData getTlvEncryptedMessage() {
        return tlvEncryptedMessage;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedData getTlvWrappedData() {
        return tlvWrappedData;
    }

    @Override
    public String toString() {
        // Fixed text keeps key material and encrypted content out of logs and string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        // Payload children are checked only for status 0, matching what encode writes. Each null
        // check runs before that child's own validate call.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvEncryptedMessage == null) {
                throw new IllegalArgumentException("tlvEncryptedMessage is null");
            }
            tlvEncryptedMessage.validate();
            if (tlvEncryptedKey == null) {
                throw new IllegalArgumentException("tlvEncryptedKey is null");
            }
            tlvEncryptedKey.validate();
            if (tlvWrappedData == null) {
                throw new IllegalArgumentException("tlvWrappedData is null");
            }
            tlvWrappedData.validate();
        }
    }
}
