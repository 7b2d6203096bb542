/*
 * Carries one byte array under a fixed tag. It is built and validated through the builder, or
 * decoded from an encoded element by the byte-array constructor, and encode writes it back with
 * the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSignWithChallengeKeyHandle implements Tlv {

    private static final short sTag = (short) 10569; /* 0x2949 */
    private final byte[] signWithChallengeKeyHandle;

    private TlvSignWithChallengeKeyHandle(Builder builder) {
        this.signWithChallengeKeyHandle = builder.signWithChallengeKeyHandle;
    }

    /**
     * Unlike build, this path does not validate, so an empty or missing value is only caught if
     * validate is called afterwards.
     */
    public TlvSignWithChallengeKeyHandle(byte[] input) {
        this.signWithChallengeKeyHandle = TlvDecoder.newDecoder(TlvSignWithChallengeKeyHandle.sTag, input).getValue();
    }

    public static Builder newBuilder(byte[] signWithChallengeKeyHandle) {
        return new Builder(signWithChallengeKeyHandle);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(TlvSignWithChallengeKeyHandle.sTag).putValue(this.signWithChallengeKeyHandle).encode();
    }

    public byte[] getSignWithChallengeKeyHandle() {
        return this.signWithChallengeKeyHandle;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        byte[] signWithChallengeKeyHandle = this.signWithChallengeKeyHandle;
        // Both null and a zero-length array are rejected; any non-empty content is accepted
        // without further checks.
        if (signWithChallengeKeyHandle == null || signWithChallengeKeyHandle.length == 0) {
            throw new IllegalArgumentException("signWithChallengeKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] signWithChallengeKeyHandle;

        private Builder(byte[] signWithChallengeKeyHandle) {
            this.signWithChallengeKeyHandle = signWithChallengeKeyHandle;
        }

        /**
         * validate runs before the object is returned, so a builder never hands out an empty
         * handle.
         */
        public TlvSignWithChallengeKeyHandle build() {
            TlvSignWithChallengeKeyHandle handle = new TlvSignWithChallengeKeyHandle(this);
            handle.validate();
            return handle;
        }
    }
}
