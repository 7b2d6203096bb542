/*
 * Wraps an opaque key-handle byte array as a single TLV element under its own tag, either built
 * through a validating builder or parsed from a stream.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSignWithChallengeKeyHandle implements Tlv {
    private static final short sTag = (short) 0x2949;

    private final byte[] signWithChallengeKeyHandle;

    private TlvSignWithChallengeKeyHandle(Builder builder) {
        this.signWithChallengeKeyHandle = builder.signWithChallengeKeyHandle;
    }

    public TlvSignWithChallengeKeyHandle(byte[] stream) {
        // The decoder supplies the raw value bytes; no length check runs here, only in validate.
        this.signWithChallengeKeyHandle = TlvDecoder.newDecoder(sTag, stream).getValue();
    }

    public static Builder newBuilder(byte[] signWithChallengeKeyHandle) {
        return new Builder(signWithChallengeKeyHandle);
    }

    @Override
    public byte[] encode() {
        // The array is written unchanged as the element value, with the tag around it.
        return TlvEncoder.newEncoder(sTag).putValue(this.signWithChallengeKeyHandle).encode();
    }

    public byte[] getSignWithChallengeKeyHandle() {
        // Returns the held array itself with no copy, so changes the caller makes show up in later
        // encodes.
        return signWithChallengeKeyHandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Both null and zero-length arrays are rejected; any non-empty length passes.
        if (this.signWithChallengeKeyHandle == null || this.signWithChallengeKeyHandle.length == 0) {
            throw new IllegalArgumentException("signWithChallengeKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] signWithChallengeKeyHandle;

        private Builder(byte[] signWithChallengeKeyHandle) {
            this.signWithChallengeKeyHandle = signWithChallengeKeyHandle;
        }

        public TlvSignWithChallengeKeyHandle build() {
            TlvSignWithChallengeKeyHandle tlvSignWithChallengeKeyHandle = new TlvSignWithChallengeKeyHandle(this);
            tlvSignWithChallengeKeyHandle.validate();
            return tlvSignWithChallengeKeyHandle;
        }
    }
}
