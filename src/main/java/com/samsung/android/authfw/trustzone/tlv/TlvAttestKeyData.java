/*
 * Carries the data for an attest key as four nested elements under one container tag: version,
 * nonce, public-key algorithm and public key. The builder validates the instances it makes; the
 * byte-array constructor reads the four children and does not validate. encode and the decoding
 * constructor share the same fixed child order, so adding or moving a field means editing both,
 * along with validate, the builder and newBuilder.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAttestKeyData implements Tlv {
    private static final short sTag = (short) 0x3924; // Tag: 14628

    private final TlvVersion tlvVersion;
    private final TlvNonce tlvNonce;
    private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;
    private final TlvPublicKey tlvPublicKey;

    private TlvAttestKeyData(Builder builder) {
        tlvVersion = builder.tlvVersion;
        tlvNonce = builder.tlvNonce;
        tlvPublicKeyAlgorithm = builder.tlvPublicKeyAlgorithm;
        tlvPublicKey = builder.tlvPublicKey;
    }

    public TlvAttestKeyData(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        // Each getTlv call yields the next child, so the constructor order below must equal the
        // putValue order in encode; a swap would hand one child's bytes to another type's
        // constructor.
        tlvVersion = new TlvVersion(decoder.getTlv());
        tlvNonce = new TlvNonce(decoder.getTlv());
        tlvPublicKeyAlgorithm = new TlvPublicKeyAlgorithm(decoder.getTlv());
        tlvPublicKey = new TlvPublicKey(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvPublicKeyAlgorithm.encode());
        encoder.putValue(tlvPublicKey.encode());
        return encoder.encode();
    }

    public static Builder newBuilder(TlvVersion tlvVersion, TlvNonce tlvNonce,
            TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm, TlvPublicKey tlvPublicKey) {
        return new Builder(tlvVersion, tlvNonce, tlvPublicKeyAlgorithm, tlvPublicKey);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Each child is null-checked before its own validate runs, so a missing field produces a
        // named error instead of a NullPointerException. The first failure in field order stops
        // the check.
        if (tlvVersion == null)
            throw new IllegalArgumentException("tlvVersion is null");
        tlvVersion.validate();
        if (tlvNonce == null)
            throw new IllegalArgumentException("tlvNonce is null");
        tlvNonce.validate();
        if (tlvPublicKeyAlgorithm == null)
            throw new IllegalArgumentException("tlvPublicKeyAlgorithm is null");
        tlvPublicKeyAlgorithm.validate();
        if (tlvPublicKey == null)
            throw new IllegalArgumentException("tlvPublicKey is null");
        tlvPublicKey.validate();
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvPublicKeyAlgorithm getTlvPublicKeyAlgorithm() {
        return tlvPublicKeyAlgorithm;
    }

    public TlvPublicKey getTlvPublicKey() {
        return tlvPublicKey;
    }

    /**
     * The builder holds the four references as given and exposes only build, so every builder-made
     * instance has passed validate.
     */
    public static final class Builder {
        private final TlvVersion tlvVersion;
        private final TlvNonce tlvNonce;
        private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;
        private final TlvPublicKey tlvPublicKey;

        private Builder(TlvVersion tlvVersion, TlvNonce tlvNonce,
                TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm, TlvPublicKey tlvPublicKey) {
            this.tlvVersion = tlvVersion;
            this.tlvNonce = tlvNonce;
            this.tlvPublicKeyAlgorithm = tlvPublicKeyAlgorithm;
            this.tlvPublicKey = tlvPublicKey;
        }

        public TlvAttestKeyData build() {
            TlvAttestKeyData tlv = new TlvAttestKeyData(this);
            tlv.validate();
            return tlv;
        }
    }
}
