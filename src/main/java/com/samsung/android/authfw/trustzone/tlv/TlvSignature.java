/*
 * Holds a signature as raw bytes inside a TLV element with its own tag; TlvSignResponse nests it
 * after the status code when that status is 0.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSignature implements Tlv {

    private static final short sTag = (short) 10510; /* 0x290E */
    private final byte[] signature;

    private TlvSignature(Builder builder) {
        this.signature = builder.signature;
    }

    /**
     * Expects the encoded element as handed over by an outer decoder's getTlv; the result is not
     * validated here.
     */
    public TlvSignature(byte[] input) {
        this.signature = TlvDecoder.newDecoder(TlvSignature.sTag, input).getValue();
    }

    public static Builder newBuilder(byte[] signature) {
        return new Builder(signature);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(TlvSignature.sTag).putValue(this.signature).encode();
    }

    /**
     * Returns the stored array itself, so changes by a caller show up in later encode calls.
     */
    public byte[] getSignature() {
        return this.signature;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        byte[] signature = this.signature;
        if (signature == null || signature.length == 0) {
            throw new IllegalArgumentException("signature is invalid");
        }
    }

    public static final class Builder {
        private final byte[] signature;

        private Builder(byte[] signature) {
            this.signature = signature;
        }

        public TlvSignature build() {
            TlvSignature tlvSignature = new TlvSignature(this);
            tlvSignature.validate();
            return tlvSignature;
        }
    }
}
