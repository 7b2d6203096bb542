/*
 * Wraps an opaque key handle byte array as a single-value TLV under tag 0x2922. The Builder
 * rejects a null or empty handle at build time, while the byte-array constructor keeps the decoded
 * value as it is.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvAttestKeyKeyHandle implements Tlv {
    private final byte[] attestKeyKeyHandle;

    private static final short sTag = 0x2922;

    private TlvAttestKeyKeyHandle(Builder builder) {
        this.attestKeyKeyHandle = builder.attestKeyKeyHandle;
    }

    /**
     * The decoded value is stored without validation, so an empty value is accepted on this path.
     */
    public TlvAttestKeyKeyHandle(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.attestKeyKeyHandle = decoder.getValue();
    }

    public static Builder newBuilder(byte[] attestKeyKeyHandle) {
        return new Builder(attestKeyKeyHandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The field holds the same array that was passed in, with no copy, so the written bytes
        // are whatever that array contains when encode runs.
        encoder.putValue(this.attestKeyKeyHandle);
        return encoder.encode();
    }

    /**
     * Returns the internal array itself, so changes made by the caller show up in later encode
     * output.
     */
    public byte[] getAttestKeyKeyHandle() {
        return this.attestKeyKeyHandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        //tlvattestKeyKeyHandle
        if (this.attestKeyKeyHandle == null || this.attestKeyKeyHandle.length == 0) {
            throw new IllegalArgumentException("attestKeyKeyHandle is invalid");
        }
    }


    public final static class Builder {
        private final byte[] attestKeyKeyHandle;

        private Builder(byte[] attestKeyKeyHandle) {
            this.attestKeyKeyHandle = attestKeyKeyHandle;
        }

        public TlvAttestKeyKeyHandle build() {
            TlvAttestKeyKeyHandle tlvattestKeyKeyHandle = new TlvAttestKeyKeyHandle(this);
            tlvattestKeyKeyHandle.validate();
            return tlvattestKeyKeyHandle;
        }

    }
}
