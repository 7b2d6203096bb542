/*
 * Wraps the bytes held in drkKeyHandle as a single tagged element. It is built and validated
 * through Builder, decoded by the byte[] constructor, and written back unchanged by encode().
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDrkKeyHandle implements Tlv {
    private static final short sTag = (short)0x2902;
    private final byte[] drkKeyHandle;

    private TlvDrkKeyHandle(Builder builder) {
        this.drkKeyHandle = builder.drkKeyHandle;
    }

    /**
     * There is no validate() call here, so a decoded instance is checked only when a caller
     * invokes it.
     */
    public TlvDrkKeyHandle(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        this.drkKeyHandle = decoder.getValue();
    }

    public static Builder newBuilder(byte[] drkKeyHandle) {
        return new Builder(drkKeyHandle);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(drkKeyHandle)
                .encode();
    }

    public byte[] getDrkKeyHandle() {
        // Returns the stored array itself, so changing it changes what encode() writes.
        return drkKeyHandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (drkKeyHandle == null || drkKeyHandle.length == 0) {
            throw new IllegalArgumentException("drkKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] drkKeyHandle;

        private Builder(byte[] drkKeyHandle) {
            this.drkKeyHandle = drkKeyHandle;
        }

        public TlvDrkKeyHandle build() {
            TlvDrkKeyHandle tlvDrkKeyHandle = new TlvDrkKeyHandle(this);
            // A null or empty array makes build() throw IllegalArgumentException rather than
            // return.
            tlvDrkKeyHandle.validate();
            return tlvDrkKeyHandle;
        }
    }
}
