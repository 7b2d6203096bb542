/*
 * Holds a token element and a signature element nested inside one outer TLV element, and converts
 * between that byte form and objects. The byte-array constructor parses through a TlvDecoder. New
 * instances come from newBuilder and build, and build runs validate before returning. encode
 * writes the two children in the order the constructor reads them, so the two must change
 * together.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvServerCryptoAuthTokenAssertion implements Tlv {
    /**
     * Outer tag handed to both the decoder and the encoder, so parsing and encoding agree on it.
     */
    private static final short sTag = 0x3913;

    private final TlvCryptoAuthToken tlvCryptoAuthToken;
    private final TlvSignature tlvSignature;

    public TlvServerCryptoAuthTokenAssertion(final byte[] tlv) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // The token is read first and the signature second; encode writes them in this same order,
        // so swapping either side breaks round trips.
        this.tlvCryptoAuthToken = new TlvCryptoAuthToken(decoder.getTlv());
        this.tlvSignature = new TlvSignature(decoder.getTlv());
    }

    private TlvServerCryptoAuthTokenAssertion(final Builder builder) {
        this.tlvCryptoAuthToken = builder.tlvCryptoAuthToken;
        this.tlvSignature = builder.tlvSignature;
    }

    public static Builder newBuilder(final TlvCryptoAuthToken tlvCryptoAuthToken,
                                     final TlvSignature tlvSignature) {
        return new Builder(tlvCryptoAuthToken, tlvSignature);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvCryptoAuthToken.encode());
        encoder.putValue(this.tlvSignature.encode());

        return encoder.encode();
    }

    public TlvCryptoAuthToken getTlvCryptoAuthToken() {
        return this.tlvCryptoAuthToken;
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvCryptoAuthToken == null) {
            throw new IllegalArgumentException("tlvCryptoAuthTokenData is null");
        }

        this.tlvCryptoAuthToken.validate();

        if (this.tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }

        this.tlvSignature.validate();
    }

    public static final class Builder {
        private final TlvCryptoAuthToken tlvCryptoAuthToken;
        private final TlvSignature tlvSignature;

        private Builder(final TlvCryptoAuthToken tlvCryptoAuthToken,
                        final TlvSignature tlvSignature) {
            this.tlvCryptoAuthToken = tlvCryptoAuthToken;
            this.tlvSignature = tlvSignature;
        }

        /**
         * Validation runs here and not in the private constructor, and the byte constructor never
         * calls it, so parsed objects are only validated if a caller does so.
         */
        public TlvServerCryptoAuthTokenAssertion build() {
            final TlvServerCryptoAuthTokenAssertion tlv =
                new TlvServerCryptoAuthTokenAssertion(this);

            tlv.validate();

            return tlv;
        }
    }
}
