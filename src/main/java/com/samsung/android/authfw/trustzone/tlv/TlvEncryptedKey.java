/*
 * Carries an encrypted key as the value of one TLV element, with no nested structure. build()
 * validates the key, while the byte constructor only extracts the value under sTag. encode() wraps
 * the same bytes back under that tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptedKey implements Tlv {
    private static final short sTag = (short) 10536;
    private final byte[] encryptedKey;

    public static final class Builder {
        private final byte[] encryptedKey;

        private Builder(byte[] encryptedKey) {
            // The caller's array is stored as given, so later changes to it show up in the built
            // element.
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

    public TlvEncryptedKey(byte[] message) {
        // Takes the value of the element tagged sTag and skips validation.
        this.encryptedKey = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public static Builder newBuilder(byte[] encryptedKey) {
        return new Builder(encryptedKey);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.encryptedKey).encode();
    }

    public byte[] getEncryptedKey() {
        return this.encryptedKey;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // An empty key is treated like a missing one, because encode() would otherwise emit an
        // element with no value.
        if (this.encryptedKey == null || this.encryptedKey.length == 0) {
            throw new IllegalArgumentException("encryptedKey is invalid");
        }
    }
}
