/*
 * Wraps raw public key bytes as a single TLV value under one tag. Builder-made keys must be
 * non-null and non-empty, while the byte[] constructor takes whatever value the decoder returns
 * without checking it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvPublicKey implements Tlv {
    private static final short sTag = 10519;

    private final byte[] publicKey;

    private TlvPublicKey(Builder builder) {
        this.publicKey = builder.publicKey;
    }

    public static Builder newBuilder(byte[] publicKey) {
        return new Builder(publicKey);
    }

    public TlvPublicKey(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        // Stores the decoded value directly; this constructor does not call validate.
        publicKey = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(publicKey)
                .encode();
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Rejects both null and zero-length arrays, each with its own message.
     */
    @Override
    public void validate() {
        if (publicKey == null) {
            throw new IllegalArgumentException("publicKey is null");
        }
        if (publicKey.length == 0) {
            throw new IllegalArgumentException("publicKey is invalid");
        }
    }

    public static final class Builder {
        private final byte[] publicKey;

        /**
         * Keeps the caller's array reference without copying, so changes to that array after
         * build() reach the key and are not rechecked.
         */
        private Builder(byte[] publicKey) {
            this.publicKey = publicKey;
        }

        public TlvPublicKey build() {
            TlvPublicKey key = new TlvPublicKey(this);
            key.validate();
            return key;
        }
    }
}
