package com.samsung.android.authfw.trustzone.tlv;

/**
 * Wraps one opaque byte array as a single element under a fixed tag. The decoding constructor
 * takes the element's value, the Builder's build rejects a null or empty array, and encode writes
 * the array back under the same tag.
 */
public class TlvWrappedPassKeySecretKey implements Tlv {
    private final static short sTag = 10596;

    // Mandatory
    private final byte[] wrappedKey;

    private TlvWrappedPassKeySecretKey(Builder builder) {
        this.wrappedKey = Builder.getWrappedKey(builder);
    }

    public TlvWrappedPassKeySecretKey(byte[] tlvData) {
        // validate is not run after decoding, so an empty value is accepted here.
        wrappedKey = TlvDecoder.newDecoder(sTag, tlvData).getValue();
    }

    public static Builder newBuilder(final byte[] wrappedKey) {
        return new Builder(wrappedKey);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and zero-length arrays both throw; for example, new byte[0] fails.
        if (wrappedKey == null || wrappedKey.length == 0) {
            throw new IllegalArgumentException("wrappedKey is invalid");
        }
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedKey);
        return encoder.encode();
    }

    /**
     * Exposes the stored array directly, so a caller's changes alter what encode later writes.
     */
    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public static final class Builder {
        // Mandatory
        private final byte[] wrappedKey;


        private Builder(final byte[] wrappedKey) {
            this.wrappedKey = wrappedKey;
        }

        /**
         * Calls validate before returning, so only a non-empty array yields an instance.
         */
        public TlvWrappedPassKeySecretKey build() {
            final TlvWrappedPassKeySecretKey tlvWrappedKey = new TlvWrappedPassKeySecretKey(this);
            tlvWrappedKey.validate();
            return tlvWrappedKey;
        }

        public static byte[] getWrappedKey(Builder builder) {
            return builder.wrappedKey;
        }
    } // The end of Builder
}
