/*
 * Wraps a nonce as a single TLV element under tag 0x290C, created through a validating builder or
 * decoded from bytes; unlike the map key and value types, it keeps no encoder or decoder and
 * defines no clear.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvNonce implements Tlv {
    private final byte[] nonce;

    private TlvNonce(Builder builder) {
        // List Data
        nonce = builder.nonce;
    }

    public TlvNonce(byte[] tlv) {
        // The decoder is local and the decoded value is not validated here; only the builder path
        // enforces the length check.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        nonce = decoder.getValue();
    }

    public static Builder newBuilder(
            byte[] nonce
    ) {
        return new Builder(
                nonce
        );
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
        encoder.putValue(nonce);
        return encoder.encode();
    }

    public byte[] getNonce() {
        return nonce;
    }

    @Override
    public void validate() {
        if (nonce == null) {
            throw new IllegalArgumentException("nonce is null");
        }
        // Requires exactly 32 bytes, and the message appends the actual length, for example "nonce
        // is invalid : 16".
        if (32 != nonce.length) {
            throw new IllegalArgumentException("nonce is invalid : " + nonce.length);
        }
    }

    public static final class Builder {
        private final byte[] nonce;

        private Builder(
                byte[] nonce
        ) {
            this.nonce = nonce;
        }

        public TlvNonce build() {
            TlvNonce object = new TlvNonce(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = (short) 0x290C;
}
