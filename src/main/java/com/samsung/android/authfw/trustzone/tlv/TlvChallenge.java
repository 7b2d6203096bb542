/*
 * Carries a challenge byte array as a single TLV element with tag 0x2959. It is built and checked
 * through the Builder, or parsed without checks from encoded bytes, and encode() writes it back
 * under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvChallenge implements Tlv{
    private static final short sTag = 0x2959;

    private final byte[] challenge;

    private TlvChallenge(Builder builder) {
        this.challenge = builder.challenge;
    }

    public TlvChallenge(byte[] tlv) {
        this.challenge = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static final class Builder {
        private final byte[] challenge;
        private Builder(byte[] challenge) {
            this.challenge = challenge;
        }

        public TlvChallenge build() {
            TlvChallenge entity = new TlvChallenge(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(byte[] challenge) {
        return new Builder(challenge);
    }

    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(challenge);
        return builder.encode();
    }

    /**
     * Returns the held array, not a copy.
     */
    public byte[] getChallenge() {
        return challenge;
    }

    /**
     * An empty array fails here as well as null, and both report the same message.
     */
    public void validate() {
        if((null == challenge) || (0 == challenge.length)){
            throw new IllegalArgumentException("challenge is null");
        }
    }

    public String toString(){
        return "hidden field";
    }
}
