/*
 * Wraps a single byte under tag 0x2930 as a TLV element. It is built either from a value through
 * the Builder, which validates it, or by decoding a byte array through TlvDecoder with this tag,
 * and encode writes the byte back under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoUviCounts implements Tlv {

    /**
     * Tag value: 0x2930
     */
    private static final short sTag = 0x2930;

    /**
     * Boxed so that validate can detect a null value. The builder path always supplies one,
     * because newBuilder takes a primitive byte.
     */
    private final Byte fidoUviCounts;

    private TlvFidoUviCounts(Builder builder) {
        fidoUviCounts = builder.fidoUviCounts;
    }

    public TlvFidoUviCounts(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        fidoUviCounts = decoder.getByte();
    }

    public static Builder newBuilder(byte fidoUviCounts) {
        return new Builder(fidoUviCounts);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
            .putByte(fidoUviCounts)
            .encode();
    }

    /**
     * Available Content
     * 1 byte
     */
    public byte getFidoUviCounts() {
        return fidoUviCounts;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoUviCounts == null) {
            throw new IllegalArgumentException("fidoUviCounts is null");
        }
    }

    public static final class Builder {

        private final Byte fidoUviCounts;

        private Builder(Byte fidoUviCounts) {
            this.fidoUviCounts = fidoUviCounts;
        }

        public TlvFidoUviCounts build() {
            TlvFidoUviCounts tlvFidoUviCounts = new TlvFidoUviCounts(this);
            tlvFidoUviCounts.validate();
            return tlvFidoUviCounts;
        }
    }
}
