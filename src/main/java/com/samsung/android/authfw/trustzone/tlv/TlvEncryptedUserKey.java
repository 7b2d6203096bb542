/*
 * Carries an encrypted user key as the raw value of one TLV element. The Builder validates in
 * build(), the byte constructor decodes without validating, and encode() re-wraps the bytes under
 * the same tag. The field's name matches the class name but holds plain bytes, not a nested
 * element.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptedUserKey implements Tlv {
    private static final short sTag = (short) 10597;
    /**
     * Raw value bytes. It is called tlvEncryptedUserKey but is not itself a TLV object.
     */
    private final byte[] tlvEncryptedUserKey;

    public static final class Builder {
        private final byte[] tlvEncryptedUserKey;

        private Builder(byte[] tlvEncryptedUserKey) {
            this.tlvEncryptedUserKey = tlvEncryptedUserKey;
        }

        public TlvEncryptedUserKey build() {
            TlvEncryptedUserKey tlvEncryptedUserKey = new TlvEncryptedUserKey(this);
            // Checked before it is returned, so a built instance always has at least one byte.
            tlvEncryptedUserKey.validate();
            return tlvEncryptedUserKey;
        }
    }

    private TlvEncryptedUserKey(Builder builder) {
        tlvEncryptedUserKey = builder.tlvEncryptedUserKey;
    }

    public TlvEncryptedUserKey(byte[] message) {
        // Trusts the decoded value. Only a later validate() call would reject an empty one.
        this.tlvEncryptedUserKey = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public byte[] encode() {
        // One element with the stored bytes as its value and no children.
        return TlvEncoder.newEncoder(sTag).putValue(this.tlvEncryptedUserKey).encode();
    }

    public static Builder newBuilder(byte[] tlvEncryptedUserKey) {
        return new Builder(tlvEncryptedUserKey);
    }

    public byte[] getTlvEncryptedUserKey() {
        return this.tlvEncryptedUserKey;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and empty arrays fail with the same exception type and message.
        if (this.tlvEncryptedUserKey == null || this.tlvEncryptedUserKey.length == 0) {
            throw new IllegalArgumentException("tlvEncryptedUserKey is invalid");
        }
    }
}
