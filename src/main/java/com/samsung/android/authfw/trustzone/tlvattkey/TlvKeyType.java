package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * Key Type
 * <pre>
 * Payload structure:
 *  uint32(keyType)
 * </pre>
 */
public class TlvKeyType implements Tlv {
    private static final byte sTag = Tag.TAG_SAK_KEY_TYPE;
    /**
     * Written as uint32, so any int bit pattern is sent. A negative value such as -1 goes out as
     * FF FF FF FF.
     */
    private final int keyType;

    private TlvKeyType(Builder builder) {
        keyType = builder.keyType;
    }

    public static Builder newBuilder(int keyType) {
        return new Builder(keyType);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    @Override
    public byte[] encode() {
        // Always 7 bytes: the tag, a 2-byte length of 4, then the value.
        return TlvEncoder.newEncoder(sTag)
                .putUint32(keyType)
                .encode();
    }

    public int getKeyType() {
        return keyType;
    }

    /**
     * Validate all the data.
     *
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        // Only zero is rejected. Every other value passes, negatives included.
        if (keyType == 0) {
            throw new IllegalArgumentException("keyType is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final int keyType;

        private Builder(int keyType) {
            this.keyType = keyType;
        }

        public TlvKeyType build() {
            TlvKeyType result = new TlvKeyType(this);
            result.validate();
            return result;
        }
    }
}
