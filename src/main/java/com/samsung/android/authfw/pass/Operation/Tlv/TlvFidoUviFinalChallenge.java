/*
 * Holds one byte string under tag 0x292F. Builder.build checks it is non-null and non-empty. The
 * decoding constructor keeps whatever the decoder returns and does not validate it.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoUviFinalChallenge implements Tlv {

    private static final short sTag = 0x292F;

    private final byte[] fidoUviFinalChallenge;

    private TlvFidoUviFinalChallenge(Builder builder) {
        fidoUviFinalChallenge = builder.fidoUviFinalChallenge;
    }

    public TlvFidoUviFinalChallenge(byte[] prefixedValue) {
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        // The decoded array is kept without checks or copying. Callers who need the non-empty rule
        // must call validate themselves.
        fidoUviFinalChallenge = tlv.getValue();
    }

    public static Builder newBuilder(byte[] fidoUviFinalChallenge) {
        return new Builder(fidoUviFinalChallenge);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putValue(fidoUviFinalChallenge);
        return tlv.encode();
    }

    public byte[] getFidoUviFinalChallenge() {
        // Returns the stored array itself rather than a copy made here.
        return fidoUviFinalChallenge;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoUviFinalChallenge == null) {
            throw new IllegalArgumentException("fidoUviFinalChallenge is null");
        }
        // Null and empty arrays get different messages, and any length of one or more is accepted.
        if (fidoUviFinalChallenge.length == 0) {
            throw new IllegalArgumentException("fidoUviFinalChallenge is invalid");
        }
    }

    public static final class Builder {

        private final byte[] fidoUviFinalChallenge;

        private Builder(byte[] fidoUviFinalChallenge) {
            this.fidoUviFinalChallenge = fidoUviFinalChallenge;
        }

        /**
         * Builds first and then validates, so an invalid value never leaves this method as an
         * object.
         */
        public TlvFidoUviFinalChallenge build() {
            final TlvFidoUviFinalChallenge tlv = new TlvFidoUviFinalChallenge(this);
            tlv.validate();
            return tlv;
        }
    }
}
