/*
 * Command TLV whose value is one nested TlvIsSupportedOperationType: encode wraps the inner
 * encoding in the command tag, and the byte constructor unwraps it. For operation type 1, the
 * inner TLV is 8 bytes (tag, length 4 and a uint32). The command is then 12 bytes with an outer
 * length of 8.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvIsSupportedOperationCommand implements Tlv {
    private static final short sTag = Tag.TAG_COMMON_IS_SUPPORTED_OPERATION_COMMAND;
    private final TlvIsSupportedOperationType tlvIsSupportedOperationType;

    private TlvIsSupportedOperationCommand(Builder builder) {
        this.tlvIsSupportedOperationType = builder.tlvIsSupportedOperationType;
    }

    public TlvIsSupportedOperationCommand(byte[] array) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, array);
        // getTlv reads exactly one nested TLV, whose own constructor checks its tag; any bytes
        // after it are not read.
        this.tlvIsSupportedOperationType = new TlvIsSupportedOperationType(decoder.getTlv());
    }

    public static Builder newBuilder(TlvIsSupportedOperationType tlvIsSupportedOperationType) {
        return new Builder(tlvIsSupportedOperationType);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvIsSupportedOperationType.encode());
        return encoder.encode();
    }

    public TlvIsSupportedOperationType getTlvIsSupportedOperationType() {
        return tlvIsSupportedOperationType;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Validation is recursive: a null inner element fails here, and an inner type of 0 fails in
     * the inner type's own validate.
     */
    public void validate() {
        if (this.tlvIsSupportedOperationType == null) {
            throw new IllegalArgumentException("tlvIsSupportedOperationType is null");
        }
        this.tlvIsSupportedOperationType.validate();
    }

    public static final class Builder {
        private final TlvIsSupportedOperationType tlvIsSupportedOperationType;

        private Builder(TlvIsSupportedOperationType tlvIsSupportedOperationType) {
            this.tlvIsSupportedOperationType = tlvIsSupportedOperationType;
        }

        public TlvIsSupportedOperationCommand build() {
            TlvIsSupportedOperationCommand tlv = new TlvIsSupportedOperationCommand(this);
            tlv.validate();
            return tlv;
        }
    }
}
