/*
 * Carries the inputs of a signing command as child elements of one outer TLV element. The children
 * are algorithm, plain data, wrapped private key, public key, nonce, auth verify token and key
 * policy, with an optional UVI policy at the end. The byte constructor reads the seven required
 * children in that sequence, then checks the next tag to decide whether the optional policy
 * follows. newBuilder takes the seven required parts, setTlvUviPolicy adds the optional one, and
 * build validates before returning. encode writes the children in the same sequence and adds the
 * optional policy only when present.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSignCommand implements Tlv {
    private static final short sTag = 0x3509;

    private final TlvCryptoAlgorithm tlvCryptoAlgorithm;
    private final TlvPlainData tlvPlainData;
    private final TlvWrappedPrivateKey tlvWrappedPrivateKey;
    private final TlvPublicKey tlvPublicKey;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvKeyPolicy tlvKeyPolicy;
    /**
     * Null means the optional policy is absent; encode and validate both skip it then.
     */
    private final TlvUviPolicy tlvUviPolicy;

    public TlvSignCommand(final byte[] tlv) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // Each getTlv call takes the next child, so this order is the wire order and must stay in
        // step with encode.
        this.tlvCryptoAlgorithm = new TlvCryptoAlgorithm(decoder.getTlv());
        this.tlvPlainData = new TlvPlainData(decoder.getTlv());
        this.tlvWrappedPrivateKey = new TlvWrappedPrivateKey(decoder.getTlv());
        this.tlvPublicKey = new TlvPublicKey(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
        this.tlvKeyPolicy = new TlvKeyPolicy(decoder.getTlv());

        // The optional policy is only read when the next tag is 10578; otherwise the field is set
        // to null, so a message ending after the key policy is accepted.
        if (decoder.isTag((short) 10578)) {
            this.tlvUviPolicy = new TlvUviPolicy(decoder.getTlv());
        } else {
            this.tlvUviPolicy = null;
        }
    }

    private TlvSignCommand(final Builder builder) {
        this.tlvCryptoAlgorithm = builder.tlvCryptoAlgorithm;
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvWrappedPrivateKey = builder.tlvWrappedPrivateKey;
        this.tlvPublicKey = builder.tlvPublicKey;
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        // Assignment order here does not matter; only encode and the byte constructor define the
        // layout.
        this.tlvUviPolicy = builder.tlvUviPolicy;
        this.tlvKeyPolicy = builder.tlvKeyPolicy;
    }

    public static Builder newBuilder(final TlvCryptoAlgorithm tlvCryptoAlgorithm,
                                     final TlvPlainData tlvPlainData,
                                     final TlvWrappedPrivateKey tlvWrappedPrivateKey,
                                     final TlvPublicKey tlvPublicKey,
                                     final TlvNonce tlvNonce,
                                     final TlvAuthVerifyToken tlvAuthVerifyToken,
                                     final TlvKeyPolicy tlvKeyPolicy) {
        return new Builder(tlvCryptoAlgorithm, tlvPlainData, tlvWrappedPrivateKey, tlvPublicKey,
            tlvNonce, tlvAuthVerifyToken, tlvKeyPolicy);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvCryptoAlgorithm.encode());
        encoder.putValue(this.tlvPlainData.encode());
        encoder.putValue(this.tlvWrappedPrivateKey.encode());
        encoder.putValue(this.tlvPublicKey.encode());
        encoder.putValue(this.tlvNonce.encode());
        encoder.putValue(this.tlvAuthVerifyToken.encode());
        // The key policy is the last required child; only the optional policy may come after it.
        encoder.putValue(this.tlvKeyPolicy.encode());

        // When the policy is absent, no element is written at all, and the decoder's tag check
        // then leaves the field null.
        if (this.tlvUviPolicy != null) {
            encoder.putValue(this.tlvUviPolicy.encode());
        }

        return encoder.encode();
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return this.tlvAuthVerifyToken;
    }

    public TlvCryptoAlgorithm getTlvCryptoAlgorithm() {
        return this.tlvCryptoAlgorithm;
    }

    public TlvKeyPolicy getTlvKeyPolicy() {
        return this.tlvKeyPolicy;
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvPlainData getTlvPlainData() {
        return this.tlvPlainData;
    }

    public TlvPublicKey getTlvPublicKey() {
        return this.tlvPublicKey;
    }

    /**
     * Returns null when the command carries no UVI policy.
     */
    public TlvUviPolicy getTlvUviPolicy() {
        return this.tlvUviPolicy;
    }

    public TlvWrappedPrivateKey getTlvWrappedPrivateKey() {
        return this.tlvWrappedPrivateKey;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvCryptoAlgorithm == null) {
            throw new IllegalArgumentException("tlvCryptoAlgorithm is null");
        }

        this.tlvCryptoAlgorithm.validate();

        if (this.tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }

        this.tlvPlainData.validate();

        if (this.tlvWrappedPrivateKey == null) {
            throw new IllegalArgumentException("tlvWrappedPrivateKey is null");
        }

        this.tlvWrappedPrivateKey.validate();

        if (this.tlvPublicKey == null) {
            throw new IllegalArgumentException("tlvPublicKey is null");
        }

        this.tlvPublicKey.validate();

        if (this.tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }

        this.tlvNonce.validate();

        if (this.tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }

        this.tlvAuthVerifyToken.validate();

        if (this.tlvKeyPolicy == null) {
            throw new IllegalArgumentException("tlvKeyPolicy is null");
        }

        this.tlvKeyPolicy.validate();

        if (this.tlvUviPolicy != null) {
            this.tlvUviPolicy.validate();
        }
    }

    public static final class Builder {
        private final TlvCryptoAlgorithm tlvCryptoAlgorithm;
        private final TlvPlainData tlvPlainData;
        private final TlvWrappedPrivateKey tlvWrappedPrivateKey;
        private final TlvPublicKey tlvPublicKey;
        private final TlvNonce tlvNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvKeyPolicy tlvKeyPolicy;
        /**
         * Not final because setTlvUviPolicy sets it after construction; it stays null unless that
         * setter is called.
         */
        private TlvUviPolicy tlvUviPolicy;

        private Builder(final TlvCryptoAlgorithm tlvCryptoAlgorithm,
                        final TlvPlainData tlvPlainData,
                        final TlvWrappedPrivateKey tlvWrappedPrivateKey,
                        final TlvPublicKey tlvPublicKey,
                        final TlvNonce tlvNonce,
                        final TlvAuthVerifyToken tlvAuthVerifyToken,
                        final TlvKeyPolicy tlvKeyPolicy) {
            this.tlvCryptoAlgorithm = tlvCryptoAlgorithm;
            this.tlvPlainData = tlvPlainData;
            this.tlvWrappedPrivateKey = tlvWrappedPrivateKey;
            this.tlvPublicKey = tlvPublicKey;
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvKeyPolicy = tlvKeyPolicy;
        }

        /**
         * build validates, so any missing required child throws IllegalArgumentException before a
         * command is returned.
         */
        public TlvSignCommand build() {
            final TlvSignCommand tlv = new TlvSignCommand(this);

            tlv.validate();

            return tlv;
        }

        /**
         * Returns the builder for chaining; passing null leaves the optional policy out of the
         * built command.
         */
        public Builder setTlvUviPolicy(final TlvUviPolicy tlvUviPolicy) {
            this.tlvUviPolicy = tlvUviPolicy;
            return this;
        }
    }
}
