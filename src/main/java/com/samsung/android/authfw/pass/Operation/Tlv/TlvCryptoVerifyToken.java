/*
 * Carries a crypto verify token as raw bytes in one TLV under sTag. It follows the same builder,
 * decode and encode pattern as the other single-value TLVs here.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvCryptoVerifyToken implements Tlv {
    private static final short sTag = (short) 10516;
    private final byte[] cryptoVerifyToken;

    public static final class Builder {
        private final byte[] cryptoVerifyToken;

        private Builder(byte[] cryptoVerifyToken) {
            this.cryptoVerifyToken = cryptoVerifyToken;
        }

        public TlvCryptoVerifyToken build() {
            TlvCryptoVerifyToken instance = new TlvCryptoVerifyToken(this);
            instance.validate();
            return instance;
        }
    }

    private TlvCryptoVerifyToken(Builder builder) {
        this.cryptoVerifyToken = builder.cryptoVerifyToken;
    }

    public TlvCryptoVerifyToken(byte[] value) {
        // Decoding needs the exact TLV bytes: tag sTag first, then a length equal to the input
        // size minus 4. The copied body is not validated.
        this.cryptoVerifyToken = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] cryptoVerifyToken) {
        return new Builder(cryptoVerifyToken);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.cryptoVerifyToken);
        return encoder.encode();
    }

    public byte[] getCryptoVerifyToken() {
        return this.cryptoVerifyToken;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        // A null or zero-length token throws IllegalArgumentException; build calls this before
        // returning.
        if (this.cryptoVerifyToken == null || this.cryptoVerifyToken.length == 0) {
            throw new IllegalArgumentException("cryptoVerifyToken is invalid");
        }
    }
}
