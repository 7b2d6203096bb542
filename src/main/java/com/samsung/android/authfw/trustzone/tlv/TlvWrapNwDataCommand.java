/*
 * Models a command under a fixed tag with four nested elements, all of them required: plain data,
 * key type, nonce and an auth verify token. An instance comes either from a Builder, whose build
 * rejects a null element and validates each one, or from the byte-array constructor, which decodes
 * the four elements one after another. encode writes them in the same order the decoding
 * constructor reads them, and the two stay symmetric only while both sequences match.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvWrapNwDataCommand implements Tlv {
    /**
     * The one tag used both to open the decoder and to start the encoder.
     */
    private static final short sTag = 13593;

    private final TlvPlainData tlvPlainData;

    private final TlvKeyType tlvKeyType;

    private final TlvNonce tlvNonce;

    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    private TlvWrapNwDataCommand(Builder builder) {
        this.tlvPlainData = Builder.getTlvPlainData(builder);
        this.tlvKeyType = Builder.getTlvKeyType(builder);
        this.tlvNonce = Builder.getTlvNonce(builder);
        this.tlvAuthVerifyToken = Builder.getTlvAuthVerifyToken(builder);
    }

    public TlvWrapNwDataCommand(byte[] tlvData) {
        // Each getTlv call hands the next nested element to a wrapper constructor, so the order
        // plain data, key type, nonce, token must match encode; swapping two lines would give each
        // wrapper the wrong element. This constructor does not call validate.
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlvData);
        this.tlvPlainData = new TlvPlainData(decoder.getTlv());
        this.tlvKeyType = new TlvKeyType(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
    }

    public static Builder newBuilder(final TlvPlainData plainData, final TlvKeyType keyType,
                                     final TlvNonce nonce, final TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new TlvWrapNwDataCommand.Builder(plainData, keyType, nonce, tlvAuthVerifyToken);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Elements are checked in field order and the method stops at the first null or failing
        // one, so the exception reports only the first problem found.
        if (this.tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        } else {
            this.tlvPlainData.validate();
        }

        if (this.tlvKeyType == null) {
            throw new IllegalArgumentException("tlvKeyType is null");
        } else {
            this.tlvKeyType.validate();
        }

        if (this.tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        } else {
            this.tlvNonce.validate();
        }

        if (this.tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        } else {
            this.tlvAuthVerifyToken.validate();
        }


    }

    @Override
    public byte[] encode() {
        // Dereferences every field without null checks; instances from build have passed validate,
        // so all four are non-null there.
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvPlainData.encode());
        encoder.putValue(tlvKeyType.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());
        return encoder.encode();
    }

    /**
     * Only the plain data has a getter; the other three elements are reachable only through
     * encode.
     */
    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public static final class Builder {
        // Mandatory
        private final TlvPlainData tlvPlainData;

        // Mandatory
        private final TlvKeyType tlvKeyType;

        // Mandatory
        private final TlvNonce tlvNonce;

        // Mandatory
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(final TlvPlainData plainData, final TlvKeyType keyType,
                        final TlvNonce nonce, final TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvPlainData = plainData;
            this.tlvKeyType = keyType;
            this.tlvNonce = nonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        /**
         * Constructs first and then validates, so a builder made with any null argument throws
         * IllegalArgumentException instead of returning an instance.
         */
        public TlvWrapNwDataCommand build() {
            final TlvWrapNwDataCommand tlvWrapNwDataCommand = new TlvWrapNwDataCommand(this);

            tlvWrapNwDataCommand.validate();

            return tlvWrapNwDataCommand;
        }


        /**
         * These static getters are how the private constructor copies the builder's fields.
         */
        public static TlvAuthVerifyToken getTlvAuthVerifyToken(
                TlvWrapNwDataCommand.Builder builder) {
            return builder.tlvAuthVerifyToken;
        }

        public static TlvKeyType getTlvKeyType(
                TlvWrapNwDataCommand.Builder builder) {
            return builder.tlvKeyType;
        }

        public static TlvNonce getTlvNonce(TlvWrapNwDataCommand.Builder builder) {
            return builder.tlvNonce;
        }

        public static TlvPlainData getTlvPlainData(
                TlvWrapNwDataCommand.Builder builder) {
            return builder.tlvPlainData;
        }
    }
}
