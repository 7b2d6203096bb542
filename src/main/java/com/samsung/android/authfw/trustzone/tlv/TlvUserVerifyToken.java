/*
 * Wraps a raw byte array as a single tagged element. The builder path checks that the array is
 * non-null. The byte-array constructor reads it back from an encoded element with the same tag,
 * and encode writes it out unchanged as the value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUserVerifyToken implements Tlv {
    private static final short sTag = 10507;

    private final byte[] userVerifyToken;

    private TlvUserVerifyToken(Builder builder) {
        userVerifyToken = builder.userVerifyToken;
    }

    public static Builder newBuilder(byte[] userVerifyToken) {
        return new Builder(userVerifyToken);
    }

    /**
     * Decodes an element whose tag must match sTag and keeps its value bytes as the token;
     * validate is not called on this path.
     */
    public TlvUserVerifyToken(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        userVerifyToken = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(userVerifyToken);
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (userVerifyToken == null) {
            throw new IllegalArgumentException("userVerifyToken is invalid");
        }
    }

    public byte[] getUserVerifyToken() {
        return userVerifyToken;
    }

    public static final class Builder {
        private final byte[] userVerifyToken;

        private Builder(byte[] userVerifyToken) {
            this.userVerifyToken = userVerifyToken;
        }

        public TlvUserVerifyToken build() {
            final TlvUserVerifyToken obj = new TlvUserVerifyToken(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
