/*
 * Carries a client challenge as raw bytes in a single TLV under sTag, decoded and encoded through
 * TlvDecoder and TlvEncoder.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvClientChallenge implements Tlv {
    private static final short sTag = (short) 10565;
    private final byte[] clientChallenge;

    public static final class Builder {
        private final byte[] clientChallenge;

        private Builder(byte[] clientChallenge) {
            this.clientChallenge = clientChallenge;
        }

        public TlvClientChallenge build() {
            TlvClientChallenge instance = new TlvClientChallenge(this);
            // Builder output is validated at once. The byte constructor skips this and leaves
            // validation to a caller, such as the response's validate.
            instance.validate();
            return instance;
        }
    }

    private TlvClientChallenge(Builder builder) {
        this.clientChallenge = builder.clientChallenge;
    }

    public TlvClientChallenge(byte[] value) {
        this.clientChallenge = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] clientChallenge) {
        return new Builder(clientChallenge);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.clientChallenge);
        return encoder.encode();
    }

    public byte[] getClientChallenge() {
        // Returns the stored array, not a copy.
        return this.clientChallenge;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        // Null and empty arrays fail with different messages, so the exception text tells the two
        // cases apart.
        if (this.clientChallenge == null) {
            throw new IllegalArgumentException("clientChallenge is null");
        }
        if (this.clientChallenge.length == 0) {
            throw new IllegalArgumentException("clientChallenge is invalid");
        }
    }
}
