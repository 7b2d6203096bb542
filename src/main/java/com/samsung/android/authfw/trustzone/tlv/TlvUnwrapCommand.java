/*
 * Builds a command element whose value is the full encoding of one wrapped-data element, nested
 * under this class's own tag. It is encode-only, with no parsing constructor. build validates both
 * this object and the nested element before returning.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUnwrapCommand implements Tlv {
    private static final short sTag = 13603;

    private final TlvWrappedData tlvWrappedData;

    private TlvUnwrapCommand(Builder builder) {
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    public static Builder newBuilder(TlvWrappedData tlvWrappedData) {
        return new Builder(tlvWrappedData);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The nested element is encoded at this moment, so its contents at call time are what get
        // written.
        encoder.putValue(tlvWrappedData.encode());
        return encoder.encode();
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvWrappedData == null) {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
        // Validation cascades, so an invalid nested element makes the whole command invalid.
        tlvWrappedData.validate();
    }

    public static final class Builder {
        private final TlvWrappedData tlvWrappedData;

        private Builder(TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
        }

        public TlvUnwrapCommand build() {
            final TlvUnwrapCommand object = new TlvUnwrapCommand(this);
            object.validate();
            return object;
        }
    }
}
