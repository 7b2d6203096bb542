/*
 * Carries a byte array under tag 0x292F as a TLV element. The Builder stores the caller's array
 * and build() validates it, the byte-array constructor decodes the value from encoded data, and
 * encode writes the value back under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoUviFinalChallenge implements Tlv {

    /**
     * Tag value: 0x292F
     */
    private static final short sTag = 0x292F;

    /**
     * The Builder stores the caller's array without copying it, and the getter returns this same
     * reference, so a change made through either one shows in the other.
     */
    private final byte[] fidoUviFinalChallenge;

    private TlvFidoUviFinalChallenge(Builder builder) {
        fidoUviFinalChallenge = builder.fidoUviFinalChallenge;
    }

    public TlvFidoUviFinalChallenge(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        fidoUviFinalChallenge = decoder.getValue();
    }

    public static Builder newBuilder(byte[] fidoUviFinalChallenge) {
        return new Builder(fidoUviFinalChallenge);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
            .putValue(fidoUviFinalChallenge)
            .encode();
    }

    public byte[] getFidoUviFinalChallenge() {
        return fidoUviFinalChallenge;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Both null and an empty array are rejected, so an instance returned by build() holds at
        // least one byte of challenge.
        if (fidoUviFinalChallenge == null) {
            throw new IllegalArgumentException("fidoUviFinalChallenge is null");
        }
        if (fidoUviFinalChallenge.length == 0) {
            throw new IllegalArgumentException("fidoUviFinalChallenge is invalid");
        }
    }

    public static final class Builder {

        private final byte[] fidoUviFinalChallenge;

        private Builder(byte[] fidoUviFinalChallenge) {
            this.fidoUviFinalChallenge = fidoUviFinalChallenge;
        }

        public TlvFidoUviFinalChallenge build() {
            TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge = new TlvFidoUviFinalChallenge(this);
            tlvFidoUviFinalChallenge.validate();
            return tlvFidoUviFinalChallenge;
        }
    }
}
