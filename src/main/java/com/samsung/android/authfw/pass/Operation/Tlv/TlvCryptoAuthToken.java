/*
 * Carries a crypto auth token as raw bytes in one TLV under sTag. It is built through newBuilder
 * and build or parsed from a full encoded TLV, and encode writes it back out.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvCryptoAuthToken implements Tlv {
    private static final short sTag = (short) 10514;
    private final byte[] cryptoAuthToken;

    public static final class Builder {
        private final byte[] cryptoAuthToken;

        private Builder(byte[] cryptoAuthToken) {
            this.cryptoAuthToken = cryptoAuthToken;
        }

        public TlvCryptoAuthToken build() {
            TlvCryptoAuthToken instance = new TlvCryptoAuthToken(this);
            instance.validate();
            return instance;
        }
    }

    private TlvCryptoAuthToken(Builder builder) {
        this.cryptoAuthToken = builder.cryptoAuthToken;
    }

    public TlvCryptoAuthToken(byte[] value) {
        // The decoder checks the tag and declared length before copying the body out, and throws
        // IllegalStateException on a mismatch.
        this.cryptoAuthToken = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] cryptoAuthToken) {
        return new Builder(cryptoAuthToken);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.cryptoAuthToken);
        return encoder.encode();
    }

    public byte[] getCryptoAuthToken() {
        return this.cryptoAuthToken;
    }

    public String toString() {
        // Returns fixed text, so the token bytes never appear in string output.
        return "hidden field";
    }

    public void validate() {
        // One check covers both null and empty; only builder-made instances go through it
        // automatically.
        if (this.cryptoAuthToken == null || this.cryptoAuthToken.length == 0) {
            throw new IllegalArgumentException("cryptoAuthToken is invalid");
        }
    }
}
