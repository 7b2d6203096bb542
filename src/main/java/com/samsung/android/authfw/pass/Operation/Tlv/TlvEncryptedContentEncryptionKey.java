/*
 * Wraps an encrypted content encryption key byte array as a single tag-length-value element, made
 * through a validating builder or parsed from received bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvEncryptedContentEncryptionKey implements Tlv {
    private static final short sTag = 10554;
    private final byte[] encryptedContentEncryptionKey;

    public static final class Builder {
        private final byte[] encryptedContentEncryptionKey;

        private Builder(byte[] encryptedContentEncryptionKey) {
            this.encryptedContentEncryptionKey = encryptedContentEncryptionKey;
        }

        public TlvEncryptedContentEncryptionKey build() {
            TlvEncryptedContentEncryptionKey tlvEncryptedContentEncryptionKey = new TlvEncryptedContentEncryptionKey(
                this);
            tlvEncryptedContentEncryptionKey.validate();
            return tlvEncryptedContentEncryptionKey;
        }
    }

    private TlvEncryptedContentEncryptionKey(Builder builder) {
        this.encryptedContentEncryptionKey = builder.encryptedContentEncryptionKey;
    }

    /**
     * Takes the element's value bytes as the key without validating them, so a caller must call
     * validate to reject a missing or empty key.
     */
    public TlvEncryptedContentEncryptionKey(byte[] data) {
        this.encryptedContentEncryptionKey = TlvDecoder.newDecoder(sTag, data).getValue();
    }

    public static Builder newBuilder(byte[] encryptedContentEncryptionKey) {
        return new Builder(encryptedContentEncryptionKey);
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.encryptedContentEncryptionKey).encode();
    }

    /**
     * Hands out the held array itself, not a copy, so changes made by the caller reach later
     * encode output.
     */
    public byte[] getEncryptedContentEncryptionKey() {
        return this.encryptedContentEncryptionKey;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Unlike the sibling byte wrappers, null and empty arrays give different messages, "is null"
     * and "is invalid", and callers that compare messages must keep the two apart.
     */
    public void validate() {
        if (this.encryptedContentEncryptionKey == null) {
            throw new IllegalArgumentException("encryptedContentEncryptionKey is null");
        } else if (this.encryptedContentEncryptionKey.length == 0) {
            throw new IllegalArgumentException("encryptedContentEncryptionKey is invalid");
        }
    }
}
