/*
 * Holds a decrypt response and converts it to and from nested tag-length-value bytes, with the
 * status code deciding what else is present. A status of 0 means plain data follows, optionally
 * with a crypto verify token; any other status means the status is the only part, and encode, the
 * parsing constructor and validate all follow this rule.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvDecryptResponse implements Tlv {
    private static final short sTag = 14085;
    private final TlvStatusCode tlvStatusCode;
    private TlvCryptoVerifyToken tlvCryptoVerifyToken;
    private TlvPlainData tlvPlainData;

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvCryptoVerifyToken tlvCryptoVerifyToken;
        private TlvPlainData tlvPlainData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvDecryptResponse build() {
            TlvDecryptResponse tlvDecryptResponse = new TlvDecryptResponse(this);
            tlvDecryptResponse.validate();
            return tlvDecryptResponse;
        }

        public Builder setTlvCryptoVerifyToken(TlvCryptoVerifyToken tlvCryptoVerifyToken) {
            this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
            return this;
        }

        public Builder setTlvPlainData(TlvPlainData tlvPlainData) {
            this.tlvPlainData = tlvPlainData;
            return this;
        }
    }

    private TlvDecryptResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
    }

    /**
     * On a nonzero status nothing after the status is read, so both other fields stay null;
     * validate is not called here.
     */
    public TlvDecryptResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvPlainData = new TlvPlainData(decoder.getTlv());
            if (decoder.isTag((short) 10516)) {
                this.tlvCryptoVerifyToken = new TlvCryptoVerifyToken(decoder.getTlv());
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    /**
     * For a nonzero status, any plain data or token set through the builder is left out without
     * error; for example, status 3 with plain data set encodes to an outer element holding only
     * the status element.
     */
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvPlainData.encode());
            if (this.tlvCryptoVerifyToken != null) {
                encoder.putValue(this.tlvCryptoVerifyToken.encode());
            }
        }
        return encoder.encode();
    }

    public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
        return this.tlvCryptoVerifyToken;
    }

    public TlvPlainData getTlvPlainData() {
        return this.tlvPlainData;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Plain data is required only when the status is 0; the crypto token stays optional and, like
     * plain data, is not checked at all for a nonzero status.
     */
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvPlainData == null) {
                throw new IllegalArgumentException("tlvPlainData is null");
            }
            this.tlvPlainData.validate();
            if (this.tlvCryptoVerifyToken != null) {
                this.tlvCryptoVerifyToken.validate();
            }
        }
    }
}
