/*
 * Builds and parses the key-pair generation command: a tagged container that holds a crypto
 * algorithm, a nonce and an auth verify token, always in that order. All three parts are final and
 * required. The Builder takes all of them at once and checks them in build. The byte[] constructor
 * decodes them in the same sequence that encode writes them, and it does not validate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGenerateKeyPairCommand implements Tlv {
    private static final short sTag = 13576;
    private final TlvCryptoAlgorithm tlvCryptoAlgorithm;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    public TlvCryptoAlgorithm getTlvCryptoAlgorithm() {
        return tlvCryptoAlgorithm;
    }
    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }
    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }
    public static Builder newBuilder(TlvCryptoAlgorithm tlvCryptoAlgorithm, TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvCryptoAlgorithm, tlvNonce, tlvAuthVerifyToken);
    }

    private TlvGenerateKeyPairCommand(Builder builder) {
        this.tlvCryptoAlgorithm = builder.tlvCryptoAlgorithm;
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    /**
     * The three reads must follow the order used in encode: algorithm, nonce, then token. Changing
     * one order without the other would hand each nested element to the wrong type.
     */
    public TlvGenerateKeyPairCommand(byte[] raw) {
        TlvDecoder d = TlvDecoder.newDecoder(sTag, raw);
        tlvCryptoAlgorithm = new TlvCryptoAlgorithm(d.getTlv());
        tlvNonce = new TlvNonce(d.getTlv());
        tlvAuthVerifyToken = new TlvAuthVerifyToken(d.getTlv());
    }

    @Override
    public byte[] encode() {
        // Each part is encoded on its own and appended as the value of the outer tag, giving a
        // three-element sequence.
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvCryptoAlgorithm.encode());
        t.putValue(tlvNonce.encode());
        t.putValue(tlvAuthVerifyToken.encode());
        return t.encode();
    }

    @Override
    public String toString() {
        // A fixed string keeps the nonce and token out of string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvCryptoAlgorithm == null)
            throw new IllegalArgumentException("tlvCryptoAlgorithm is null");
        tlvCryptoAlgorithm.validate();
        if (tlvNonce == null)
            throw new IllegalArgumentException("tlvNonce is null");
        tlvNonce.validate();
        if (tlvAuthVerifyToken == null)
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        tlvAuthVerifyToken.validate();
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
         * Validation happens here rather than in the private constructor, so only builder-made
         * commands are guaranteed to pass validate.
         */
        public TlvGenerateKeyPairCommand build() {
            TlvGenerateKeyPairCommand t = new TlvGenerateKeyPairCommand(this);
            t.validate();
            return t;
        }
    }

}
