/*
 * Models a sign command as a composite TLV element, with seven child elements nested under one
 * root tag: algorithm, plain data, wrapped private key, public key, nonce, auth verify token and
 * key policy. Instances come either from the builder, which runs validate before returning, or
 * from a byte stream, where each child is read in turn from a root decoder. encode writes the
 * children in the same fixed order that the stream constructor reads them, so the two must always
 * be changed together. validate checks each child for null and then hands off to that child's own
 * validate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSignCommand implements Tlv {
    /**
     * Root tag that encode writes and that is passed to the decoder when parsing a stream.
     */
    private static final short sTag = (short) 0x3509;

    private final TlvCryptoAlgorithm tlvCryptoAlgorithm;
    private final TlvPlainData tlvPlainData;
    private final TlvWrappedPrivateKey tlvWrappedPrivateKey;
    private final TlvPublicKey tlvPublicKey;
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvKeyPolicy tlvKeyPolicy;

    /**
     * Reached only from Builder.build, which validates right after; fields are copied as
     * references with no checks here.
     */
    private TlvSignCommand(Builder builder) {
        this.tlvCryptoAlgorithm = builder.tlvCryptoAlgorithm;
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvWrappedPrivateKey = builder.tlvWrappedPrivateKey;
        this.tlvPublicKey = builder.tlvPublicKey;
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        this.tlvKeyPolicy = builder.tlvKeyPolicy;
    }

    /**
     * Parses without calling validate, so a caller that needs every child present and valid must
     * call validate itself.
     */
    public TlvSignCommand(byte[] stream) {
        // Each getTlv call takes the next child of the root element, so the seven reads below must
        // follow the exact order encode writes them; swapping two lines would hand one child's
        // bytes to another child's parser.
        TlvDecoder tlvRootTagDecoder = TlvDecoder.newDecoder(sTag, stream);

        this.tlvCryptoAlgorithm = new TlvCryptoAlgorithm(tlvRootTagDecoder.getTlv());
        this.tlvPlainData = new TlvPlainData(tlvRootTagDecoder.getTlv());
        this.tlvWrappedPrivateKey = new TlvWrappedPrivateKey(tlvRootTagDecoder.getTlv());
        this.tlvPublicKey = new TlvPublicKey(tlvRootTagDecoder.getTlv());
        this.tlvNonce = new TlvNonce(tlvRootTagDecoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(tlvRootTagDecoder.getTlv());
        this.tlvKeyPolicy = new TlvKeyPolicy(tlvRootTagDecoder.getTlv());
    }

    /**
     * All seven children are required: build throws IllegalArgumentException if any is null or
     * fails its own validate.
     */
    public static Builder newBuilder(TlvCryptoAlgorithm tlvCryptoAlgorithm, TlvPlainData tlvPlainData,
                                     TlvWrappedPrivateKey tlvWrappedPrivateKey, TlvPublicKey tlvPublicKey,
                                     TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken,
                                     TlvKeyPolicy tlvKeyPolicy) {
        return new Builder(tlvCryptoAlgorithm, tlvPlainData, tlvWrappedPrivateKey, tlvPublicKey, tlvNonce,
                tlvAuthVerifyToken, tlvKeyPolicy);
    }

    @Override
    public byte[] encode() {
        // Each child is encoded to its full TLV bytes and appended to the root value, so the
        // result is the root tag wrapping seven nested elements.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(this.tlvCryptoAlgorithm.encode());
        tlvEncoder.putValue(this.tlvPlainData.encode());
        tlvEncoder.putValue(this.tlvWrappedPrivateKey.encode());
        tlvEncoder.putValue(this.tlvPublicKey.encode());
        tlvEncoder.putValue(this.tlvNonce.encode());
        tlvEncoder.putValue(this.tlvAuthVerifyToken.encode());
        tlvEncoder.putValue(this.tlvKeyPolicy.encode());
        return tlvEncoder.encode();
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    public TlvCryptoAlgorithm getTlvCryptoAlgorithm() {
        return tlvCryptoAlgorithm;
    }

    public TlvKeyPolicy getTlvKeyPolicy() {
        return tlvKeyPolicy;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public TlvPublicKey getTlvPublicKey() {
        return tlvPublicKey;
    }

    public TlvWrappedPrivateKey getTlvWrappedPrivateKey() {
        return tlvWrappedPrivateKey;
    }

    @Override
    public String toString() {
        // Returns fixed text instead of field contents, so printing the command shows none of its
        // children.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure, so the exception names the
        // first null child; a child's own validate may throw with its own message.
        if (this.tlvCryptoAlgorithm != null) {
            this.tlvCryptoAlgorithm.validate();
        } else {
            throw new IllegalArgumentException("tlvCryptoAlgorithm is null");
        }
        if (this.tlvPlainData != null) {
            this.tlvPlainData.validate();
        } else {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        if (this.tlvWrappedPrivateKey != null) {
            this.tlvWrappedPrivateKey.validate();
        } else {
            throw new IllegalArgumentException("tlvWrappedPrivateKey is null");
        }
        if (this.tlvPublicKey != null) {
            this.tlvPublicKey.validate();
        } else {
            throw new IllegalArgumentException("tlvPublicKey is null");
        }
        if (this.tlvNonce != null) {
            this.tlvNonce.validate();
        } else {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        if (this.tlvAuthVerifyToken != null) {
            this.tlvAuthVerifyToken.validate();
        } else {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        if (this.tlvKeyPolicy != null) {
            this.tlvKeyPolicy.validate();
        } else {
            throw new IllegalArgumentException("tlvKeyPolicy is null");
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

        private Builder(TlvCryptoAlgorithm tlvCryptoAlgorithm, TlvPlainData tlvPlainData,
                        TlvWrappedPrivateKey tlvWrappedPrivateKey, TlvPublicKey tlvPublicKey,
                        TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken,
                        TlvKeyPolicy tlvKeyPolicy) {
            this.tlvCryptoAlgorithm = tlvCryptoAlgorithm;
            this.tlvPlainData = tlvPlainData;
            this.tlvWrappedPrivateKey = tlvWrappedPrivateKey;
            this.tlvPublicKey = tlvPublicKey;
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvKeyPolicy = tlvKeyPolicy;
        }

        /**
         * Validation happens here, so a Builder holding a null or invalid child throws instead of
         * returning an instance.
         */
        public TlvSignCommand build() {
            TlvSignCommand tlvSignCommand = new TlvSignCommand(this);
            tlvSignCommand.validate();
            return tlvSignCommand;
        }
    }
}
