/*
 * Wraps a client challenge byte array as one TLV element tagged 0x2945. The Builder path checks it
 * on build(), the byte[] constructor decodes it without checks, and encode() writes the value back
 * under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvClientChallenge implements Tlv{
    private static final short sTag = 0x2945;

    private final byte[] clientChallenge;

    private TlvClientChallenge(Builder builder) {
        this.clientChallenge = builder.clientChallenge;
    }

    public TlvClientChallenge(byte[] tlv) {
        this.clientChallenge = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static final class Builder {
        private final byte[] clientChallenge;
        private Builder(byte[] clientChallenge) {
            this.clientChallenge = clientChallenge;
        }

        public TlvClientChallenge build() {
            TlvClientChallenge entity = new TlvClientChallenge(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(byte[] clientChallenge) {
        return new Builder(clientChallenge);
    }

    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(clientChallenge);
        return builder.encode();
    }

    /**
     * Returns the stored array itself.
     */
    public byte[] getClientChallenge() {
        return clientChallenge;
    }

    /**
     * Null and empty fail with different messages: null gives "is null" and a zero-length array
     * gives "is invalid", so a caller can tell the two cases apart.
     */
    public void validate() {
        if(null == clientChallenge){
            throw new IllegalArgumentException("clientChallenge is null");
        }
        if(0 == clientChallenge.length){
            throw new IllegalArgumentException("clientChallenge is invalid");
        }
    }

    public String toString(){
        return "hidden field";
    }
}
