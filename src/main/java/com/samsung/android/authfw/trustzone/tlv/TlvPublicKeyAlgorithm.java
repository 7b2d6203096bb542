/*
 * Wraps a public key algorithm identifier encoded as an unsigned 32-bit value under one tag.
 * Construction goes through the validating builder or through decoding from bytes. validate()
 * accepts only values for which PublicKeyAlgorithm.contains returns true.
 */
package com.samsung.android.authfw.trustzone.tlv;

import com.samsung.android.authfw.pass.Operation.Tlv.PublicKeyAlgorithm;

public class TlvPublicKeyAlgorithm implements Tlv {
    private static final short sTag = 10528;

    /**
     * Boxed so that validate can test for null; the getter unboxes it and would throw a
     * NullPointerException if it were null.
     */
    private final Integer publicKeyAlgorithm;

    private TlvPublicKeyAlgorithm(Builder builder) {
        this.publicKeyAlgorithm = builder.publicKeyAlgorithm;
    }

    public TlvPublicKeyAlgorithm(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        publicKeyAlgorithm = decoder.getUint32();
    }

    public static Builder newBuilder(int publicKeyAlgorithm) {
        return new Builder(publicKeyAlgorithm);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putUint32(publicKeyAlgorithm)
                .encode();
    }

    public int getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * The null check runs first, so contains is only ever called with a non-null value.
     */
    @Override
    public void validate() {
        if (publicKeyAlgorithm == null) {
            throw new IllegalArgumentException("publicKeyAlgorithm is null");
        }
        if (!PublicKeyAlgorithm.contains(publicKeyAlgorithm)) {
            throw new IllegalArgumentException("publicKeyAlgorithm is invalid");
        }
    }

    public static final class Builder {
        private final Integer publicKeyAlgorithm;

        /**
         * Takes a primitive int, so the builder path can never produce a null field; only the
         * membership check in validate can reject it.
         */
        private Builder(int publicKeyAlgorithm) {
            this.publicKeyAlgorithm = publicKeyAlgorithm;
        }

        public TlvPublicKeyAlgorithm build() {
            TlvPublicKeyAlgorithm algorithm = new TlvPublicKeyAlgorithm(this);
            algorithm.validate();
            return algorithm;
        }
    }
}
