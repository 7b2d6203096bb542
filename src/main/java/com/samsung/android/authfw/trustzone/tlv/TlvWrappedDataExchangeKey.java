package com.samsung.android.authfw.trustzone.tlv;

/**
 * Wraps one opaque byte array as a single element under a fixed tag. The decoding constructor
 * pulls the value out of the given bytes, the Builder's build rejects a null or empty array
 * through validate, and encode puts the array back under the same tag.
 */
public class TlvWrappedDataExchangeKey implements Tlv {
    private final static short sTag = 10598;

    // Mandatory
    private final byte[] wrappedDataExchangeKey;

    private TlvWrappedDataExchangeKey(Builder builder) {
        this.wrappedDataExchangeKey = Builder.getWrappedDataExchangeKey(builder);
    }

    public TlvWrappedDataExchangeKey(byte[] tlvData) {
        // Decoding skips validate, so an empty value gets through this constructor.
        wrappedDataExchangeKey = TlvDecoder.newDecoder(sTag, tlvData).getValue();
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
        // Null and zero-length arrays both throw the same message, for example new byte[0].
        if (wrappedDataExchangeKey == null || wrappedDataExchangeKey.length == 0) {
            throw new IllegalArgumentException("wrappedDataExchangeKey is invalid");
        }
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedDataExchangeKey);
        return encoder.encode();
    }

    /**
     * Returns the field itself, so a caller that changes the array changes what encode writes.
     */
    public byte[] getWrappedDataExchangeKey() {
        return wrappedDataExchangeKey;
    }

    public static final class Builder {
        // Mandatory
        private final byte[] wrappedDataExchangeKey;


        private Builder(final byte[] wrappedKey) {
            this.wrappedDataExchangeKey = wrappedKey;
        }

        /**
         * Validates before returning, so build throws instead of producing an instance with an
         * empty key.
         */
        public TlvWrappedDataExchangeKey build() {
            final TlvWrappedDataExchangeKey tlvWrappedKey = new TlvWrappedDataExchangeKey(this);
            tlvWrappedKey.validate();
            return tlvWrappedKey;
        }

        public static byte[] getWrappedDataExchangeKey(Builder builder) {
            return builder.wrappedDataExchangeKey;
        }
    } // The end of Builder
}
