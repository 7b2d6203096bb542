package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

/**
 * Tlv holding the supported operation type as uint32.
 */
public class TlvIsSupportedOperationType implements Tlv {
    private static final short sTag = 0x2905;
    private final int isSupportedOperationType;

    /**
     * Only Builder.build() calls this, and it runs validate() right after, so instances made
     * through the builder never hold zero.
     */
    private TlvIsSupportedOperationType(Builder builder) {
        this.isSupportedOperationType = Builder.extractIsSupportedOperationType(builder);
    }

    /**
     * Creates a new instance of TlvIsSupportedOperationType using parameter bytes.
     *
     * @param bytes bytes to build the TlvIsSupportedOperationType object
     */
    public TlvIsSupportedOperationType(byte[] bytes) {
        // The value is taken as decoded and validate() is not run, so a zero read from bytes is
        // kept. Decoding and encode() both use sTag, so the two must stay in step.
        this.isSupportedOperationType = TlvDecoder
                .newDecoder(sTag, bytes)
                .getUint32();
    }

    /**
     * Creates a Builder object of type Builder.
     *
     * @param isSupportedOperationType value to be setted in returned object
     * @return newly created Builder object
     */
    public static Builder newBuilder(int isSupportedOperationType) {
        return new Builder(isSupportedOperationType);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putUint32(isSupportedOperationType)
                .encode();
    }

    /**
     * Getter method.
     * 
     * @return isSupportedOperationType
     */
    public int getIsSupportedOperationType() {
        return isSupportedOperationType;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Zero is the only value rejected; any other int, negatives included, passes.
        if (this.isSupportedOperationType == 0) {
            throw new IllegalArgumentException("statusCode is null");
        }
    }

    /**
     * Builder class.
     */
    public static final class Builder {
        private final int isSupportedOperationType;

        private Builder(int isSupportedOperationType) {
            this.isSupportedOperationType = isSupportedOperationType;
        }

        private static int extractIsSupportedOperationType(Builder builder) {
            return builder.isSupportedOperationType;
        }

        /**
         * Creates a TlvIsSupportedOperationType object.
         * 
         * @return newly created TlvIsSupportedOperationType object.
         */
        public TlvIsSupportedOperationType build() {
            TlvIsSupportedOperationType tlvIsSupportedOperationType
                    = new TlvIsSupportedOperationType(this);
            // Validation runs before the object is returned, so build() throws
            // IllegalArgumentException for zero instead of returning it.
            tlvIsSupportedOperationType.validate();
            return tlvIsSupportedOperationType;
        }
    }
}
