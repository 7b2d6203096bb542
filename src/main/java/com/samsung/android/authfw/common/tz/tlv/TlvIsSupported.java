/*
 * Wraps the is-supported value as raw bytes under its own tag. An instance is made either by the
 * builder, with validation, or by decoding bytes, which takes the whole value.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvIsSupported implements Tlv {
    private static final short sTag = Tag.TAG_COMMON_IS_SUPPORTED;
    private final byte[] isSupported;

    private TlvIsSupported(Builder builder) {
        this.isSupported = builder.isSupported;
    }

    public TlvIsSupported(byte[] array) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, array);
        // Everything after the 4-byte header becomes the value, and decoding does not validate it.
        this.isSupported = decoder.getValue();
    }

    public static Builder newBuilder(byte[] isSupported) {
        return new Builder(isSupported);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(isSupported);
        return encoder.encode();
    }

    public byte[] getIsSupported() {
        return isSupported;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Only null or empty is rejected; the byte contents are not interpreted.
     */
    public void validate() {
        if (this.isSupported == null || this.isSupported.length == 0) {
            throw new IllegalArgumentException("isSupported is invalid");
        }
    }

    public static final class Builder {
        private final byte[] isSupported;

        private Builder(byte[] isSupported) {
            this.isSupported = isSupported;
        }

        /**
         * Validation runs here, so any instance made by the builder holds at least one byte.
         */
        public TlvIsSupported build() {
            TlvIsSupported tlv = new TlvIsSupported(this);
            tlv.validate();
            return tlv;
        }
    }
}
