package com.samsung.android.authfw.trustzone.tlv;

/**
 * Wraps one opaque byte array as a single element under a fixed tag. The byte-array constructor
 * decodes the value, the Builder's build validates it, and encode writes it back under that tag.
 */
public class TlvWrappedPrivateKey implements Tlv {
    private final static short sTag = 10520;

    // Mandatory
    private final byte[] wrappedPrivateKey;

    private TlvWrappedPrivateKey(Builder builder) {
        this.wrappedPrivateKey = Builder.getWrappedPrivateKey(builder);
    }

    public TlvWrappedPrivateKey(byte[] value) {
        // No validate call follows, so a decoded empty value is kept.
        wrappedPrivateKey = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(final byte[] wrappedPrivateKey) {
        return new Builder(wrappedPrivateKey);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and empty arrays fail with separate messages, so the exception text tells the two
        // cases apart: null gives "is null" and new byte[0] gives "is invalid".
        if (wrappedPrivateKey == null) {
            throw new IllegalArgumentException("publicKey is null");
        } else if (wrappedPrivateKey.length == 0) {
            throw new IllegalArgumentException("publicKey is invalid");
        }
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedPrivateKey);
        return encoder.encode();
    }

    /**
     * Returns the stored array itself, so a caller's changes show in later encode output.
     */
    public byte[] getWrappedPrivateKey() {
        return wrappedPrivateKey;
    }

    public static final class Builder {
        // Mandatory
        private final byte[] wrappedPrivateKey;

        private Builder(final byte[] wrappedPrivateKey) {
            this.wrappedPrivateKey = wrappedPrivateKey;
        }

        /**
         * Construction is followed by validate, so a null or empty array throws here rather than
         * returning an instance.
         */
        public TlvWrappedPrivateKey build() {
            final TlvWrappedPrivateKey tlvWrappedPrivateKey = new TlvWrappedPrivateKey(this);
            tlvWrappedPrivateKey.validate();
            return tlvWrappedPrivateKey;
        }

        public static byte[] getWrappedPrivateKey(Builder builder) {
            return builder.wrappedPrivateKey;
        }
    } // The end of Builder
}
