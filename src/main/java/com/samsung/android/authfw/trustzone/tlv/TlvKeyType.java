/*
 * Wraps a key type as an opaque byte array in a tag 0x2941 element, using the encoder's chained
 * calls to produce the element in one expression. Built instances must hold a non-null array,
 * while decoded ones take whatever value the decoder returns without validation.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvKeyType implements Tlv {
    static private final short sTag = (short) 0x2941;

    // required item
    private final byte[] keyType;

    // constructor
    private TlvKeyType(Builder builder) {
        keyType = builder.getKeyType();
    }

    public TlvKeyType(byte[] message) {
        keyType = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    static public Builder newBuilder(byte[] keyType) {
        return new Builder(keyType);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(keyType)
                .encode();
    }

    public byte[] getKeyType() {
        return keyType;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Only null is rejected; unlike the GUID and hash types, an empty array passes, so a
        // zero-length key type can be built and encoded.
        if (keyType == null) {
            throw new IllegalArgumentException("accessToken is null");
        }
    }

    static public final class Builder {
        // required item
        private final byte[] keyType;

        private Builder(byte[] keyType) {
            this.keyType = keyType;
        }

        public TlvKeyType build() {
            TlvKeyType tlvKeyType = new TlvKeyType(this);
            tlvKeyType.validate();
            return tlvKeyType;
        }

        private byte[] getKeyType() {
            return keyType;
        }
    }
}
