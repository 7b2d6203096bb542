/*
 * Wraps a byte array as a single tag-length-value element under its own tag, made either through a
 * builder that validates or by parsing received bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvDrkKeyHandle implements Tlv {
    private static final short sTag = 10498;
    private final byte[] drkKeyHandle;

    public static final class Builder {
        private final byte[] drkKeyHandle;

        private Builder(byte[] drkKeyHandle) {
            this.drkKeyHandle = drkKeyHandle;
        }

        public TlvDrkKeyHandle build() {
            TlvDrkKeyHandle tlvDrkKeyHandle = new TlvDrkKeyHandle(this);
            tlvDrkKeyHandle.validate();
            return tlvDrkKeyHandle;
        }
    }

    private TlvDrkKeyHandle(Builder builder) {
        this.drkKeyHandle = builder.drkKeyHandle;
    }

    /**
     * The decoded value is stored as it is, with no validate call, so a caller must check it
     * before relying on it.
     */
    public TlvDrkKeyHandle(byte[] data) {
        this.drkKeyHandle = TlvDecoder.newDecoder(sTag, data).getValue();
    }

    public static Builder newBuilder(byte[] drkKeyHandle) {
        return new Builder(drkKeyHandle);
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.drkKeyHandle).encode();
    }

    public byte[] getDrkKeyHandle() {
        return this.drkKeyHandle;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Null and zero-length arrays fail with the same message, and any non-empty array passes.
     */
    public void validate() {
        if (this.drkKeyHandle == null || this.drkKeyHandle.length == 0) {
            throw new IllegalArgumentException("drkKeyHandle is invalid");
        }
    }
}
