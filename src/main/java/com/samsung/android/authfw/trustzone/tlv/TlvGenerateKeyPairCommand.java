/*
 * Holds the key pair generation request as a tagged TLV of three nested TLVs: a crypto algorithm,
 * a nonce and an auth verify token. It can be assembled through newBuilder and build(), which
 * validates, or decoded from bytes, which does not validate. encode() writes the three parts in
 * the order the byte constructor reads them.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * TA Command for TlvGenerateKeyPairCommand
 *
 */
public class TlvGenerateKeyPairCommand implements Tlv {
    private final TlvCryptoAlgorithm tlvCryptoAlgorithm;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    private static final short sTag = 13576;

    private TlvGenerateKeyPairCommand(Builder builder) {
        this.tlvCryptoAlgorithm = builder.tlvCryptoAlgorithm;
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    /**
     * Expects input whose outer tag is sTag, with nested TLVs in algorithm, nonce, token order.
     * Each getTlv call consumes the next TLV, so reordering these lines would hand each wrapper
     * the wrong bytes. No validate() call is made here.
     */
    public TlvGenerateKeyPairCommand(byte[] input) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, input);
        tlvCryptoAlgorithm = new TlvCryptoAlgorithm(tlvDecoder.getTlv());
        tlvNonce = new TlvNonce(tlvDecoder.getTlv());
        tlvAuthVerifyToken = new TlvAuthVerifyToken(tlvDecoder.getTlv());
    }

    /**
     * Matches the byte constructor's read order, so the bytes produced here follow the layout that
     * constructor expects.
     */
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvCryptoAlgorithm.encode());
        tlvEncoder.putValue(tlvNonce.encode());
        tlvEncoder.putValue(tlvAuthVerifyToken.encode());
        return tlvEncoder.encode();
    }

    public static Builder newBuilder(
            TlvCryptoAlgorithm tlvCryptoAlgorithm,
            TlvNonce tlvNonce,
            TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvCryptoAlgorithm, tlvNonce, tlvAuthVerifyToken);
    }

    public static final class Builder {
        private final TlvCryptoAlgorithm tlvCryptoAlgorithm;
        private final TlvNonce tlvNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvCryptoAlgorithm tlvCryptoAlgorithm, TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvCryptoAlgorithm = tlvCryptoAlgorithm;
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        /**
         * validate() throws IllegalArgumentException for any null part before the command is
         * returned.
         */
        public TlvGenerateKeyPairCommand build() {
            TlvGenerateKeyPairCommand instance = new TlvGenerateKeyPairCommand(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Public getter method for all the fields
     */
    public TlvCryptoAlgorithm getTlvCryptoAlgorithm() {
        return this.tlvCryptoAlgorithm;
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return this.tlvAuthVerifyToken;
    }

    @Override
    public void validate() {
        if (tlvCryptoAlgorithm == null) {
            throw new IllegalArgumentException("tlvCryptoAlgorithm is null");
        } else {
            tlvCryptoAlgorithm.validate();
        }
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        } else {
            tlvNonce.validate();
        }
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        } else {
            tlvAuthVerifyToken.validate();
        }
    }

    @Override
    public String toString() {
        // Fixed text keeps the nonce and token out of string output.
        return "hidden field";
    }
}
