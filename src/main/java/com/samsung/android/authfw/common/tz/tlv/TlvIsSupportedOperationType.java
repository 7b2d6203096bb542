/*
 * Carries the operation type as a 4-byte little-endian integer. For example,
 * OperationSupportType.SKPM encodes to 8 bytes: the tag, then 04 00, then 01 00 00 00.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvIsSupportedOperationType implements Tlv {
    private static final short sTag = Tag.TAG_COMMON_IS_SUPPORTED_OPERATION_TYPE;
    private final int isSupportedOperationType;

    private TlvIsSupportedOperationType(Builder builder) {
        this.isSupportedOperationType = builder.isSupportedOperationType;
    }

    public TlvIsSupportedOperationType(byte[] array) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, array);
        // Reads exactly 4 bytes after the header. Fewer bytes make getInt throw, extra bytes are
        // left unread, and a decoded 0 is kept because validate is not called.
        this.isSupportedOperationType = decoder.getUint32();
    }

    public static Builder newBuilder(int isSupportedOperationType) {
        return new Builder(isSupportedOperationType);
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putUint32(this.isSupportedOperationType).encode();
    }

    public int getIsSupportedOperationType() {
        return isSupportedOperationType;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Rejects only zero, which is OperationSupportType.NONE. Any other value passes, including
     * values OperationSupportType does not define.
     */
    public void validate() {
        if (this.isSupportedOperationType == 0) {
            throw new IllegalArgumentException("statusCode is null");
        }
    }

    public static final class Builder {
        private final int isSupportedOperationType;

        private Builder(int isSupportedOperationType) {
            this.isSupportedOperationType = isSupportedOperationType;
        }

        public TlvIsSupportedOperationType build() {
            TlvIsSupportedOperationType tlv = new TlvIsSupportedOperationType(this);
            tlv.validate();
            return tlv;
        }
    }
}
