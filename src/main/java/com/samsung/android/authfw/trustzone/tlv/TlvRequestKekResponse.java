/*
 * Holds a KEK request response under tag 0x370F. A status code always comes first. Only when the
 * status is 0 do an encrypted message, an encrypted key and wrapped data follow, then an optional
 * certificate. The parsing constructor, encode() and validate() each branch on the status the same
 * way, and build() runs validate() before returning, while the parsing constructor does not.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRequestKekResponse implements Tlv {
    private static final short sTag = 0x370F;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Non-final because the parsing constructor sets these only for status 0; for any other status
     * they remain null.
     */
    private TlvEncryptedData tlvEncryptedMessage;
    private TlvEncryptedKey tlvEncryptedKey;
    private TlvWrappedData tlvWrappedData;
    private TlvCertificate tlvCertificate;

    private TlvRequestKekResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedMessage = builder.tlvEncryptedMessage;
        this.tlvEncryptedKey = builder.tlvEncryptedKey;
        this.tlvWrappedData = builder.tlvWrappedData;
        this.tlvCertificate = builder.tlvCertificate;
    }

    public TlvRequestKekResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // With status 0, three elements are required in this order. For example, a status-0
        // message of status, message, key and wrapped data fills four fields and leaves the
        // certificate null.
        if (tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedMessage = new TlvEncryptedData(decoder.getTlv());
            this.tlvEncryptedKey = new TlvEncryptedKey(decoder.getTlv());
            this.tlvWrappedData = new TlvWrappedData(decoder.getTlv());

            // Optional certificate
            if (decoder.isTag((short) 0x290D)) {
                this.tlvCertificate = new TlvCertificate(decoder.getTlv());
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvEncryptedMessage.encode());
            encoder.putValue(this.tlvEncryptedKey.encode());
            encoder.putValue(this.tlvWrappedData.encode());
            if (tlvCertificate != null) {
                encoder.putValue(this.tlvCertificate.encode());
            }
        }
        return encoder.encode();
    }

    public TlvCertificate getTlvCertificate() {
        return tlvCertificate;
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
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();

        // Under status 0 the three middle elements are mandatory and the certificate is checked
        // only if present; under any other status nothing beyond the status is checked.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvEncryptedMessage == null) {
                throw new IllegalArgumentException("tlvEncryptedMessage is null");
            }
            this.tlvEncryptedMessage.validate();

            if (this.tlvEncryptedKey == null) {
                throw new IllegalArgumentException("tlvEncryptedKey is null");
            }
            this.tlvEncryptedKey.validate();

            if (this.tlvWrappedData == null) {
                throw new IllegalArgumentException("tlvWrappedData is null");
            }
            this.tlvWrappedData.validate();

            if (this.tlvCertificate != null) {
                this.tlvCertificate.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvEncryptedData tlvEncryptedMessage;
        private TlvEncryptedKey tlvEncryptedKey;
        private TlvWrappedData tlvWrappedData;
        private TlvCertificate tlvCertificate;

        /**
         * Only the status is required up front; the other elements are added through the setters,
         * and which of them are needed depends on that status.
         */
        public Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvRequestKekResponse build() {
            TlvRequestKekResponse object = new TlvRequestKekResponse(this);
            object.validate();
            return object;
        }

        public Builder setTlvCertificate(TlvCertificate tlvCertificate) {
            this.tlvCertificate = tlvCertificate;
            return this;
        }

        /**
         * Named after the type rather than the field: it sets tlvEncryptedMessage, which is read
         * back with getTlvEncryptedMessage().
         */
        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedMessage) {
            this.tlvEncryptedMessage = tlvEncryptedMessage;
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
    }
}
