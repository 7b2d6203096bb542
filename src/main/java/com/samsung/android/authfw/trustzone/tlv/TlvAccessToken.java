/*
 * Wraps a single access-token byte array as one tagged element. It is built from raw bytes through
 * the builder, which validates, or read back from an encoded value through the decoding
 * constructor, which does not validate; encode writes the bytes under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAccessToken implements Tlv {
    private final byte[] accessToken;
    private static final short sTag = (short) 0x2925; // Tag: 10533

    private TlvAccessToken(Builder builder) {
        accessToken = builder.accessToken;
    }

    public TlvAccessToken(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        accessToken = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(accessToken);
        return encoder.encode();
    }

    public static Builder newBuilder(byte[] accessToken) {
        return new Builder(accessToken);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // A null token and a wrong-length token throw the same exception type with different
        // messages; for example, a 31-byte array fails the length check below.
        if (accessToken == null)
            throw new IllegalArgumentException("accessToken is null");
        // The access token must be exactly 32 bytes long
        if (32 != accessToken.length)
            throw new IllegalArgumentException("accessToken is invalid");
    }

    public byte[] getAccessToken() {
        return accessToken;
    }

    public static final class Builder {
        private final byte[] accessToken;

        private Builder(byte[] accessToken) {
            this.accessToken = accessToken;
        }

        public TlvAccessToken build() {
            TlvAccessToken tlv = new TlvAccessToken(this);
            tlv.validate();
            return tlv;
        }
    }
}
