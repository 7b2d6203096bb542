/*
 * Produces a command element whose value is the encoding of one plain data element. It is created
 * only through the builder, which checks that the plain data is present and valid, and it has no
 * constructor from bytes.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvWrapCommand implements Tlv {
    private static final short sTag = 13602;

    private final TlvPlainData tlvPlainData;

    private TlvWrapCommand(Builder builder) {
        tlvPlainData = builder.tlvPlainData;
    }

    public static Builder newBuilder(TlvPlainData tlvPlainData) {
        return new Builder(tlvPlainData);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The child's full encoding becomes this element's value. This needs a non-null child,
        // which build guarantees.
        encoder.putValue(tlvPlainData.encode());
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();
    }

    public static final class Builder {
        private final TlvPlainData tlvPlainData;

        private Builder(TlvPlainData tlvPlainData) {
            this.tlvPlainData = tlvPlainData;
        }

        public TlvWrapCommand build() {
            final TlvWrapCommand obj = new TlvWrapCommand(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
