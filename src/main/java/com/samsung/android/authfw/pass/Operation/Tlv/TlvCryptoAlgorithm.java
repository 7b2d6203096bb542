/*
 * Wraps a crypto algorithm identifier as opaque bytes in one TLV under sTag; nothing in this class
 * interprets the bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvCryptoAlgorithm implements Tlv {
    private static final short sTag = (short) 10522;
    private final byte[] cryptoAlgorithm;

    public static final class Builder {
        private final byte[] cryptoAlgorithm;

        private Builder(byte[] cryptoAlgorithm) {
            this.cryptoAlgorithm = cryptoAlgorithm;
        }

        public TlvCryptoAlgorithm build() {
            // build validates before returning; the byte constructor does not, so it accepts a
            // zero-length body.
            TlvCryptoAlgorithm instance = new TlvCryptoAlgorithm(this);
            instance.validate();
            return instance;
        }
    }

    private TlvCryptoAlgorithm(Builder builder) {
        this.cryptoAlgorithm = builder.cryptoAlgorithm;
    }

    public TlvCryptoAlgorithm(byte[] value) {
        // getValue returns everything after the 4-byte header, so the whole declared body becomes
        // the identifier.
        this.cryptoAlgorithm = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] cryptoAlgorithm) {
        return new Builder(cryptoAlgorithm);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.cryptoAlgorithm);
        return encoder.encode();
    }

    public byte[] getCryptoAlgorithm() {
        // Returns the stored array without copying it.
        return this.cryptoAlgorithm;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        // Null and empty fail in separate checks with different messages.
        if (this.cryptoAlgorithm == null) {
            throw new IllegalArgumentException("cryptoAlgorithm is null");
        }
        if (this.cryptoAlgorithm.length == 0) {
            throw new IllegalArgumentException("cryptoAlgorithm is invalid");
        }
    }
}
