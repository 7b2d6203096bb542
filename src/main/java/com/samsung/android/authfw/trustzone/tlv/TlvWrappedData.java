/*
 * Wraps one opaque byte array as a single element under a fixed tag. The byte-array constructor
 * decodes the value, the Builder's build accepts it only when it is non-null and non-empty, and
 * encode writes the array back under that tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvWrappedData implements Tlv {
    private final static short sTag = 10538;

    // Mandatory
    private final byte[] wrappedData;

    private TlvWrappedData(Builder builder) {
        this.wrappedData = Builder.getWrappedData(builder);
    }

    public TlvWrappedData(byte[] tlvData) {
        // No validate call follows decoding, so an empty value is accepted on this path.
        wrappedData = TlvDecoder.newDecoder(sTag, tlvData).getValue();
    }

    public static Builder newBuilder(final byte[] wrappedData) {
        return new Builder(wrappedData);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // A null array or one of zero length throws, for example new byte[0].
        if (wrappedData == null || wrappedData.length == 0) {
            throw new IllegalArgumentException("wrappedData is invalid");
        }
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedData);
        return encoder.encode();
    }

    /**
     * Hands out the stored array, not a copy, so changes made to it reach later encode calls.
     */
    public byte[] getWrappedData() {
        return wrappedData;
    }

    public static final class Builder {
        // Mandatory
        private final byte[] wrappedData;


        private Builder(final byte[] wrappedData) {
            this.wrappedData = wrappedData;
        }

        public TlvWrappedData build() {
            final TlvWrappedData tlvWrappedData = new TlvWrappedData(this);
            tlvWrappedData.validate();
            return tlvWrappedData;
        }

        public static byte[] getWrappedData(Builder builder) {
            return builder.wrappedData;
        }
    } // The end of Builder
}
