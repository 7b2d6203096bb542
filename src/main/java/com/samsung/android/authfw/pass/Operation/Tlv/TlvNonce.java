/*
 * Wraps a nonce byte array as one TLV element under a fixed tag. Builder.build checks the value,
 * the byte-array constructor parses it back, and encode writes it out again.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvNonce implements Tlv {
    private static final short sTag = 0x290C;
    private final byte[] nonce;

    private TlvNonce(Builder builder) {
        this.nonce = builder.nonce;
    }

    /**
     * Parses an encoded element. Unlike Builder.build, it does not call validate, so the value's
     * length is not checked here.
     */
    public TlvNonce(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.nonce = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] nonce) {
        return new Builder(nonce);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.nonce);

        return tlvEncoder.encode();
    }

    public byte[] getNonce() {
        return this.nonce;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.nonce == null) {
            throw new IllegalArgumentException("nonce is null");
        }
        // Exactly 32 bytes are accepted; 31 or 33 bytes both throw.
        if (32 != this.nonce.length) {
            throw new IllegalArgumentException("nonce is invalid");
        }
    }

    public static final class Builder {
        private final byte[] nonce;

        private Builder(byte[] nonce) {
            this.nonce = nonce;
        }

        public TlvNonce build() {
            TlvNonce tlvNonce = new TlvNonce(this);
            tlvNonce.validate();
            return tlvNonce;
        }
    }
}
