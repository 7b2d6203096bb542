/*
 * Wraps a single non-empty byte array as a TLV element under its own fixed tag. Instances come
 * either from the Builder, whose build runs validate, or from decoding an encoded element, which
 * skips validation.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoChallenge
 */
public class TlvFidoChallenge implements Tlv {
    // Attributes
    private final byte[] fidoChallenge;

    // TLV Fields
    private final static short sTag = 0x292C;

    // Constructors
    private TlvFidoChallenge(Builder builder) {
        this.fidoChallenge = builder.fidoChallenge;
    }

    public TlvFidoChallenge(byte[] tlv) {
        // validate is not run on this path, so the non-empty rule holds here only if a caller
        // validates afterwards.
        this.fidoChallenge = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static Builder newBuilder(byte[] fidoChallenge) {
        return new Builder(fidoChallenge);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoChallenge)
                .encode();
    }

    // Getters
    public byte[] getFidoChallenge() {
        // The internal array is returned itself, not a copy, so changing it changes what encode
        // writes.
        return fidoChallenge;
    }

    // Object Methods
    @Override
    public String toString() {
        // A fixed text is returned instead of the contents, so printing an instance never shows
        // the challenge bytes.
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        // Both a null array and a zero-length array are rejected, and any length of one or more
        // passes.
        if (fidoChallenge == null) throw new IllegalArgumentException("fidoChallenge is null");
        else if (fidoChallenge.length == 0) throw new IllegalArgumentException("fidoChallenge is invalid");
    }

    // Builder
    public final static class Builder {
        private final byte[] fidoChallenge;

        private Builder(byte[] fidoChallenge) {
            this.fidoChallenge = fidoChallenge;
        }

        public TlvFidoChallenge build() {
            TlvFidoChallenge object = new TlvFidoChallenge(this);
            object.validate();
            return object;
        }
    }

}
