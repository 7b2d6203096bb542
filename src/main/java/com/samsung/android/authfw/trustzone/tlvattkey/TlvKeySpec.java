package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * Key Spec
 * <pre>
 * Payload structure:
 *  uint32(KeySpec)
 * </pre>
 */
public class TlvKeySpec implements Tlv {
    private static final byte sTag = Tag.TAG_SAK_KEY_SPEC;
    /**
     * Written as uint32, so any int bit pattern is sent. A negative value such as -1 goes out as
     * FF FF FF FF.
     */
    private final int keySpec;

    private TlvKeySpec(Builder builder) {
        keySpec = builder.keySpec;
    }

    public static Builder newBuilder(int keySpec) {
        return new Builder(keySpec);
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
                .putUint32(keySpec)
                .encode();
    }

    public int getKeySpec() {
        return keySpec;
    }

    /**
     * Validate all the data.
     *
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        // Only zero is rejected. Every other value passes, negatives included.
        if (keySpec == 0) {
            throw new IllegalArgumentException("keySpec is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final int keySpec;

        private Builder(int keySpec) {
            this.keySpec = keySpec;
        }

        public TlvKeySpec build() {
            TlvKeySpec result = new TlvKeySpec(this);
            result.validate();
            return result;
        }
    }
}
