/*
 * Holds one byte array under tag 0x2914. The validating builder or the decoding constructor fills
 * the one field, and encode writes it back through TlvEncoder under that same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCryptoVerifyToken implements Tlv {
    private final static short sTag = 0x2914;

    public static final class Builder {
        private final byte[] cryptoVerifyToken;

        private Builder(byte[] cryptoVerifyToken) {
            this.cryptoVerifyToken = cryptoVerifyToken;
        }

        /**
         * The object is validated before it is returned, so build never hands out a null or empty
         * token.
         */
        public TlvCryptoVerifyToken build() {
            TlvCryptoVerifyToken tlvCryptoVerifyToken = new TlvCryptoVerifyToken(this);
            tlvCryptoVerifyToken.validate();
            return tlvCryptoVerifyToken;
        }
    }

    public static Builder newBuilder(
        byte[] cryptoVerifyToken) {
        return new Builder(
            cryptoVerifyToken);
    }

    private TlvCryptoVerifyToken(Builder builder) {
        this.cryptoVerifyToken = builder.cryptoVerifyToken;
    }

    private final byte[] cryptoVerifyToken;

    /**
     * TlvDecoder rejects src whose tag or length field is wrong. The remaining bytes are taken as
     * the token without calling validate.
     */
    public TlvCryptoVerifyToken(byte[] src) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, src);
        this.cryptoVerifyToken = tlvDecoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(this.cryptoVerifyToken);
        return tlvEncoder.encode();
    }

    @Override
    public void validate() {
        if (this.cryptoVerifyToken == null || this.cryptoVerifyToken.length == 0) {
            throw new IllegalArgumentException("cryptoVerifyToken is invalid");
        }
    }

    public byte[] getCryptoVerifyToken() {
        // Returns the stored array itself, so writes to it change what encode later produces.
        return cryptoVerifyToken;
    }


    @Override
    public String toString() {
        return "hidden field";
    }
}
