/*
 * Wraps a key type as a tagged TLV element whose value is a raw byte array. The builder checks
 * only that the array is not null. The byte[] constructor takes the value bytes from the decoder
 * and does not validate them.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvKeyType implements Tlv {
    private static final short sTag = 10561;
    /**
     * The array reference is stored and returned as is, so changes to the caller's array after
     * build also appear in encode output and in getKeyType.
     */
    private final byte[] keyType;

    public byte[] getKeyType() {
        return keyType;
    }
    public static Builder newBuilder(byte[] keyType) {
        return new Builder(keyType);
    }

    private TlvKeyType(Builder builder) {
        this.keyType = builder.keyType;
    }

    public TlvKeyType(byte[] raw) {
        TlvDecoder t = TlvDecoder.newDecoder(sTag, raw);
        this.keyType = t.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        // The byte array becomes the whole value of the tag, with no added structure.
        t.putValue(keyType);
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (keyType == null)
            throw new IllegalArgumentException("accessToken is null");
    }

    public static final class Builder {
        private final byte[] keyType;

        private Builder(byte[] keyType) {
            this.keyType = keyType;
        }

        public TlvKeyType build() {
            TlvKeyType t = new TlvKeyType(this);
            t.validate();
            return t;
        }
    }

}
