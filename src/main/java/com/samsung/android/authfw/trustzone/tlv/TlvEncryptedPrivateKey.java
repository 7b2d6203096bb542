/*
 * Wraps an encrypted private key as a single tagged TLV value. It is the payload type carried
 * inside the passkey response when that response's status is 0. Building validates that the bytes
 * are present and non-empty; decoding only reads the value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptedPrivateKey implements Tlv {
    /**
     * Must match the tag the enclosing response's decoder expects for its second child.
     */
    private static final short sTag = (short) 10588;
    private final byte[] encryptedPrivateKey;

    public static final class Builder {
        private final byte[] encryptedPrivateKey;

        private Builder(byte[] encryptedPrivateKey) {
            this.encryptedPrivateKey = encryptedPrivateKey;
        }

        public TlvEncryptedPrivateKey build() {
            TlvEncryptedPrivateKey tlvEncryptedPrivateKey =
                    new TlvEncryptedPrivateKey(this);
            // Throws IllegalArgumentException for null or empty input, so no built instance can
            // hold an empty key.
            tlvEncryptedPrivateKey.validate();
            return tlvEncryptedPrivateKey;
        }
    }

    private TlvEncryptedPrivateKey(Builder builder) {
        this.encryptedPrivateKey = builder.encryptedPrivateKey;
    }

    public TlvEncryptedPrivateKey(byte[] message) {
        // The enclosing response passes the second child's bytes here; no check runs on the
        // extracted value.
        this.encryptedPrivateKey = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public static Builder newBuilder(byte[] encryptedPrivateKey) {
        return new Builder(encryptedPrivateKey);
    }

    public byte[] encode() {
        // Writes the stored bytes unchanged as the value of an sTag element.
        return TlvEncoder.newEncoder(sTag).putValue(this.encryptedPrivateKey).encode();
    }

    public byte[] getEncryptedPrivateKey() {
        return this.encryptedPrivateKey;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Rejects both null and zero-length data, since an empty value cannot stand in for a key.
        if (this.encryptedPrivateKey == null || this.encryptedPrivateKey.length == 0) {
            throw new IllegalArgumentException("encryptedPrivateKey is invalid");
        }
    }
}
