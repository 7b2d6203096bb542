/*
 * Models an attest-key data record as a nested TLV under tag 0x3924 whose value holds four child
 * TLVs in a fixed order: version, nonce, public key algorithm, public key. Instances come either
 * from the Builder, which runs validate before returning, or from the byte-array constructor,
 * which reads the children back in the same order encode writes them. Because that order is shared
 * by decoding and encoding, changing one side means changing the other.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvAttestKeyData implements Tlv {
    private final TlvVersion tlvVersion;
    private final TlvNonce tlvNonce;
    private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;
    private final TlvPublicKey tlvPublicKey;

    /**
     * Outer tag handed to both the decoder and the encoder, so both directions work on the same
     * element.
     */
    private static final short sTag = 0x3924;

    private TlvAttestKeyData(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvNonce = builder.tlvNonce;
        this.tlvPublicKeyAlgorithm = builder.tlvPublicKeyAlgorithm;
        this.tlvPublicKey = builder.tlvPublicKey;
    }

    /**
     * Each getTlv call yields the next child element, so the four reads must stay in the order
     * encode writes them. No validate runs here, so a caller that needs the null and content
     * checks must call it itself.
     */
    public TlvAttestKeyData(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvVersion = new TlvVersion(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvPublicKeyAlgorithm = new TlvPublicKeyAlgorithm(decoder.getTlv());
        this.tlvPublicKey = new TlvPublicKey(decoder.getTlv());
    }

    /**
     * All four children are required, so they are taken up front and the Builder has no setters.
     */
    public static Builder newBuilder( TlvVersion tlvVersion,
                                    TlvNonce tlvNonce,
                                    TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm,
                                    TlvPublicKey tlvPublicKey) {
        return new Builder(tlvVersion, tlvNonce, tlvPublicKeyAlgorithm, tlvPublicKey);
    }

    @Override
    public byte[] encode() {
        // Each child is encoded on its own and its bytes are added to the outer value in the order
        // the byte-array constructor reads them back.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvVersion.encode());
        encoder.putValue(this.tlvNonce.encode());
        encoder.putValue(this.tlvPublicKeyAlgorithm.encode());
        encoder.putValue(this.tlvPublicKey.encode());
        return encoder.encode();
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvPublicKey getTlvPublicKey() {
        return this.tlvPublicKey;
    }

    public TlvPublicKeyAlgorithm getTlvPublicKeyAlgorithm() {
        return this.tlvPublicKeyAlgorithm;
    }

    public TlvVersion getTlvVersion() {
        return this.tlvVersion;
    }

    @Override
    public String toString() {
        // Returns a fixed string instead of field contents, so logging an instance shows none of
        // its data.
        return "hidden field";
    }

    @Override
    public void validate() {
        //tlvVersion
        if (this.tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        }
        this.tlvVersion.validate();

        //tlvNonce
        if (this.tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        this.tlvNonce.validate();

        //tlvPublicKeyAlgorithm
        if (this.tlvPublicKeyAlgorithm == null) {
            throw new IllegalArgumentException("tlvPublicKeyAlgorithm is null");
        }
        this.tlvPublicKeyAlgorithm.validate();

        //tlvPublicKey
        if (this.tlvPublicKey == null) {
            throw new IllegalArgumentException("tlvPublicKey is null");
        }
        this.tlvPublicKey.validate();
    }


    public final static class Builder {
        private final TlvVersion tlvVersion;
        private final TlvNonce tlvNonce;
        private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;
        private final TlvPublicKey tlvPublicKey;

        private Builder(    TlvVersion tlvVersion,
                            TlvNonce tlvNonce,
                            TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm,
                            TlvPublicKey tlvPublicKey) {
            this.tlvVersion = tlvVersion;
            this.tlvNonce = tlvNonce;
            this.tlvPublicKeyAlgorithm = tlvPublicKeyAlgorithm;
            this.tlvPublicKey = tlvPublicKey;
        }

        /**
         * Validation runs here, so every built instance has four non-null children that passed
         * their own checks.
         */
        public TlvAttestKeyData build() {
            TlvAttestKeyData tlvAttestKeyData = new TlvAttestKeyData(this);
            tlvAttestKeyData.validate();
            return tlvAttestKeyData;
        }

    }
}
