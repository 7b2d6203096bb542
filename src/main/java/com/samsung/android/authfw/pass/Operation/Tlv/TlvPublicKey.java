/*
 * Wraps public key bytes as one TLV element under a fixed tag. Builder.build validates, the
 * decoding constructor only parses, and encode writes the value back.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvPublicKey implements Tlv {
    private static final short sTag = 0x2917;
    private final byte[] publicKey;

    private TlvPublicKey(Builder builder) {
        this.publicKey = builder.publicKey;
    }

    /**
     * Parses without calling validate, so an empty key value is accepted here.
     */
    public TlvPublicKey(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.publicKey = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] publicKey) {
        return new Builder(publicKey);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.publicKey);

        return tlvEncoder.encode();
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.publicKey == null) {
            throw new IllegalArgumentException("publicKey is null");
        }
        // Any non-empty array passes. Unlike the nonce and pass code, no fixed length is required,
        // so one byte is as acceptable as a thousand.
        if (this.publicKey.length == 0) {
            throw new IllegalArgumentException("publicKey is invalid");
        }
    }

    public static final class Builder {
        private final byte[] publicKey;

        private Builder(byte[] publicKey) {
            this.publicKey = publicKey;
        }

        public TlvPublicKey build() {
            TlvPublicKey tlvPublicKey = new TlvPublicKey(this);
            tlvPublicKey.validate();
            return tlvPublicKey;
        }
    }
}
