/*
 * Wraps an encrypted key byte array as a single tag-length-value element, created through a
 * validating builder or parsed from received bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvEncryptedKey implements Tlv {
    private static final short sTag = 10536;
    private final byte[] encryptedKey;

    public static final class Builder {
        private final byte[] encryptedKey;

        private Builder(byte[] encryptedKey) {
            this.encryptedKey = encryptedKey;
        }

        public TlvEncryptedKey build() {
            TlvEncryptedKey tlvEncryptedKey = new TlvEncryptedKey(this);
            tlvEncryptedKey.validate();
            return tlvEncryptedKey;
        }
    }

    private TlvEncryptedKey(Builder builder) {
        this.encryptedKey = builder.encryptedKey;
    }

    /**
     * Parsing stores the value bytes without calling validate, so the caller decides whether to
     * check them.
     */
    public TlvEncryptedKey(byte[] data) {
        this.encryptedKey = TlvDecoder.newDecoder(sTag, data).getValue();
    }

    public static Builder newBuilder(byte[] encryptedKey) {
        return new Builder(encryptedKey);
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.encryptedKey).encode();
    }

    public byte[] getEncryptedKey() {
        return this.encryptedKey;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Rejects null and zero-length arrays with one shared message; any non-empty array passes.
     */
    public void validate() {
        if (this.encryptedKey == null || this.encryptedKey.length == 0) {
            throw new IllegalArgumentException("encryptedKey is invalid");
        }
    }
}
