/*
 * Wraps one key-handle byte array for an attest key as a tagged element, encoded as the raw bytes
 * under its tag and decoded back from a value array. Validation, run by build, accepts any
 * non-null array of at least one byte, with no fixed length such as the access token has. Decoded
 * instances are not validated.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAttestKeyKeyHandle implements Tlv {
    private final byte[] attestKeyKeyHandle;
    private static final short sTag = (short) 0x2922; // Tag: 10530

    private TlvAttestKeyKeyHandle(Builder builder) {
        attestKeyKeyHandle = builder.attestKeyKeyHandle;
    }

    public TlvAttestKeyKeyHandle(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        attestKeyKeyHandle = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(attestKeyKeyHandle);
        return encoder.encode();
    }

    public static Builder newBuilder(byte[] attestKeyKeyHandle) {
        return new Builder(attestKeyKeyHandle);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // An empty array is rejected along with null under one message, so the error does not tell
        // the two apart.
        if (attestKeyKeyHandle == null || attestKeyKeyHandle.length == 0)
            throw new IllegalArgumentException("attestKeyKeyHandle is invalid");
    }

    public byte[] getAttestKeyKeyHandle() {
        return attestKeyKeyHandle;
    }

    public static final class Builder {
        private final byte[] attestKeyKeyHandle;

        private Builder(byte[] attestKeyKeyHandle) {
            this.attestKeyKeyHandle = attestKeyKeyHandle;
        }

        public TlvAttestKeyKeyHandle build() {
            TlvAttestKeyKeyHandle tlv = new TlvAttestKeyKeyHandle(this);
            tlv.validate();
            return tlv;
        }
    }
}
