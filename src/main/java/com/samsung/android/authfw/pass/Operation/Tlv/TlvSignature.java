/*
 * Holds raw signature bytes as one TLV element; TlvSignResponse builds it from the second child of
 * a successful response.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSignature implements Tlv {
    private static final short sTag = (short) 0x290e;

    private final byte[] signature;

    private TlvSignature(Builder builder) {
        this.signature = builder.signature;
    }

    public TlvSignature(byte[] stream) {
        // Stream parsing skips validate, so an empty signature value is accepted here and rejected
        // only if validate is called.
        this.signature = TlvDecoder.newDecoder(sTag, stream).getValue();
    }

    public static Builder newBuilder(byte[] signature) {
        return new Builder(signature);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(this.signature).encode();
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null or empty fails; any non-empty length passes.
        if (this.signature == null || this.signature.length == 0) {
            throw new IllegalArgumentException("signature is invalid");
        }
    }

    public static final class Builder {
        private final byte[] signature;

        private Builder(byte[] signature) {
            this.signature = signature;
        }

        public TlvSignature build() {
            // build is the only path through the private constructor, and it always validates.
            TlvSignature tlvSignature = new TlvSignature(this);
            tlvSignature.validate();
            return tlvSignature;
        }
    }
}
