/*
 * Carries a challenge value as one TLV element. It is also read as the second child of the
 * register extension data. build() validates and the byte constructor does not. Null and empty
 * input are reported with different messages so the two cases can be told apart.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoChallenge implements Tlv {
    private static final short sTag = (short) 10540;
    /**
     * Passed in through the Builder or taken from the decoded value. The array is stored as is.
     */
    private final byte[] fidoChallenge;

    public static final class Builder {
        private final byte[] fidoChallenge;

        private Builder(byte[] fidoChallenge) {
            this.fidoChallenge = fidoChallenge;
        }

        public TlvFidoChallenge build() {
            TlvFidoChallenge tlvFidoChallenge = new TlvFidoChallenge(this);
            // Runs the null and empty checks, so build() never returns an instance without
            // challenge bytes.
            tlvFidoChallenge.validate();
            return tlvFidoChallenge;
        }
    }

    private TlvFidoChallenge(Builder builder) {
        this.fidoChallenge = builder.fidoChallenge;
    }

    public TlvFidoChallenge(byte[] message) {
        // Extracts the value for sTag. A decoded empty value stays until validate() is called.
        this.fidoChallenge = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public static Builder newBuilder(byte[] fidoChallenge) {
        return new Builder(fidoChallenge);
    }

    @Override
    public byte[] encode() {
        // Encodes the challenge bytes as the value under sTag.
        return TlvEncoder.newEncoder(sTag).putValue(this.fidoChallenge).encode();
    }

    public byte[] getFidoChallenge() {
        return this.fidoChallenge;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // A null array gets its own message, separate from a zero-length one.
        if (this.fidoChallenge == null) {
            throw new IllegalArgumentException("fidoChallenge is null");
        } else if (this.fidoChallenge.length == 0) {
            throw new IllegalArgumentException("fidoChallenge is invalid");
        }
    }
}
