/*
 * Models a verify command as a TLV element with outer tag 13578. It holds six required child
 * elements (crypto algorithm, public key, plain data, signature, nonce and user verify method) and
 * an optional user verify token. Instances come either from the Builder, whose build runs validate
 * before returning, or from the byte-array constructor, which decodes the children without calling
 * validate. The decoding constructor reads the children in the same fixed order that encode writes
 * them. The two must change together, because adding, removing or reordering a child in only one
 * of them breaks round-tripping.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyCommand implements Tlv {
    private static final short sTag = (short) 13578;

    private final TlvCryptoAlgorithm        tlvCryptoAlgorithm;
    private final TlvPublicKey              tlvPublicKey;
    private final TlvPlainData              tlvPlainData;
    private final TlvSignature              tlvSignature;
    private final TlvNonce                  tlvNonce;
    private final TlvUserVerifyMethod       tlvUserVerifyMethod;
    /**
     * This field is not final because the token is optional. It stays null unless it is set
     * through the Builder or found while decoding, and both encode and validate skip it when it is
     * null.
     */
    private       TlvUserVerifyToken        tlvUserVerifyToken;

    /**
     * Copies the Builder's references without checking them. Build calls validate right after, so
     * a null or inconsistent child is reported there rather than here.
     */
    private TlvVerifyCommand(Builder builder) {
        this.tlvCryptoAlgorithm = builder.tlvCryptoAlgorithm;
        this.tlvPublicKey       = builder.tlvPublicKey;
        this.tlvPlainData       = builder.tlvPlainData;
        this.tlvSignature       = builder.tlvSignature;
        this.tlvNonce           = builder.tlvNonce;
        this.tlvUserVerifyMethod = builder.tlvUserVerifyMethod;
        this.tlvUserVerifyToken = builder.tlvUserVerifyToken;

    }

    public TlvVerifyCommand(byte[] rawBytes) {
        // Each getTlv call consumes the next child element, so the assignments below must follow
        // the order encode uses. A child out of place would be handed to the wrong type's
        // constructor.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);

        tlvCryptoAlgorithm      = new TlvCryptoAlgorithm(decoder.getTlv());
        tlvPublicKey            = new TlvPublicKey(decoder.getTlv());
        tlvPlainData            = new TlvPlainData(decoder.getTlv());
        tlvSignature            = new TlvSignature(decoder.getTlv());
        tlvNonce                = new TlvNonce(decoder.getTlv());
        tlvUserVerifyMethod     = new TlvUserVerifyMethod(decoder.getTlv());
        // The token is the only optional child and comes last. It is read only when decoder.isTag
        // reports tag 10507 for the next element; otherwise the field stays null.
        if (decoder.isTag((short) 10507))
            tlvUserVerifyToken  = new TlvUserVerifyToken(decoder.getTlv());
    }

    /**
     * Takes the six required children up front, so only the optional token needs a setter. Nothing
     * is checked until build.
     */
    public static Builder newBuilder(TlvCryptoAlgorithm tlvCryptoAlgorithm, TlvPublicKey tlvPublicKey, TlvPlainData tlvPlainData, TlvSignature tlvSignature, TlvNonce tlvNonce, TlvUserVerifyMethod tlvUserVerifyMethod) {
        return new Builder(tlvCryptoAlgorithm, tlvPublicKey, tlvPlainData, tlvSignature, tlvNonce, tlvUserVerifyMethod);
    }

    @Override
    public byte[] encode() {
        // Appends children in the same fixed order the decoding constructor reads them, with the
        // optional token last.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvCryptoAlgorithm.encode());
        encoder.putValue(tlvPublicKey.encode());
        encoder.putValue(tlvPlainData.encode());
        encoder.putValue(tlvSignature.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvUserVerifyMethod.encode());
        if (null != tlvUserVerifyToken)
            encoder.putValue(tlvUserVerifyToken.encode());

        return encoder.encode();
    }

    public TlvCryptoAlgorithm getTlvCryptoAlgorithm() {
        return tlvCryptoAlgorithm;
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

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvUserVerifyMethod getTlvUserVerifyMethod() {
        return tlvUserVerifyMethod;
    }

    public TlvUserVerifyToken getTlvUserVerifyToken() {
        return tlvUserVerifyToken;
    }

    @Override
    public String toString() {
        // Returns fixed text so that the key, the signature and the other child contents never
        // appear in string output such as logs.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure. Each null check comes before
        // that child's own validate, so the call never lands on null.
        if (null == tlvCryptoAlgorithm)
            throw new IllegalArgumentException("tlvCryptoAlgorithm is null");
        tlvCryptoAlgorithm.validate();

        if (null == tlvPublicKey)
            throw new IllegalArgumentException("tlvPublicKey is null");
        tlvPublicKey.validate();

        if (null == tlvPlainData)
            throw new IllegalArgumentException("tlvPlainData is null");
        tlvPlainData.validate();

        if (null == tlvSignature)
            throw new IllegalArgumentException("tlvSignature is null");
        tlvSignature.validate();

        if (null == tlvNonce)
            throw new IllegalArgumentException("tlvNonce is null");
        tlvNonce.validate();

        if (null == tlvUserVerifyMethod)
            throw new IllegalArgumentException("tlvUserVerifyMethod is null");
        tlvUserVerifyMethod.validate();

        // user verify method 2 requires a user verify token
        if (2 == tlvUserVerifyMethod.getUserVerifyMethod()) {
            if (null == tlvUserVerifyToken)
                    throw new IllegalArgumentException("a choice is invalid");
        }

        // This runs for any method value. A token supplied together with a method other than 2
        // must still pass its own validate.
        if (null != tlvUserVerifyToken) {
            tlvUserVerifyToken.validate();
        }
    }

    public static final class Builder {
        private final TlvCryptoAlgorithm        tlvCryptoAlgorithm;
        private final TlvPublicKey              tlvPublicKey;
        private final TlvPlainData              tlvPlainData;
        private final TlvSignature              tlvSignature;
        private final TlvNonce                  tlvNonce;
        private final TlvUserVerifyMethod       tlvUserVerifyMethod;
        private   TlvUserVerifyToken        tlvUserVerifyToken;

        private Builder(TlvCryptoAlgorithm tlvCryptoAlgorithm, TlvPublicKey tlvPublicKey, TlvPlainData tlvPlainData, TlvSignature tlvSignature, TlvNonce tlvNonce, TlvUserVerifyMethod tlvUserVerifyMethod) {
            this.tlvCryptoAlgorithm = tlvCryptoAlgorithm;
            this.tlvPublicKey = tlvPublicKey;
            this.tlvPlainData = tlvPlainData;
            this.tlvSignature = tlvSignature;
            this.tlvNonce = tlvNonce;
            this.tlvUserVerifyMethod = tlvUserVerifyMethod;
        }

        /**
         * Validation happens here. A Builder with a null required child, or with method 2 and no
         * token, makes build throw IllegalArgumentException instead of returning an object.
         */
        public TlvVerifyCommand build() {
            TlvVerifyCommand returnValue = new TlvVerifyCommand(this);
            returnValue.validate();
            return returnValue;
        }

        /**
         * Returns the same Builder for chaining. A second call replaces the earlier token, and
         * passing null clears it.
         */
        public Builder setTlvUserVerifyToken(TlvUserVerifyToken tlvUserVerifyToken) {
            this.tlvUserVerifyToken = tlvUserVerifyToken;
            return this;
        }


    }
}
