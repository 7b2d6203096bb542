/*
 * Pairs a crypto auth token with a signature inside one tagged element and has no optional parts.
 * Decoding reads the token and then the signature, the same order encode() writes them. The
 * Builder's build() runs validate(), so both parts must be present and individually valid.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvServerCryptoAuthTokenAssertion implements Tlv {

    private static final short sTag = 14611;

    private final TlvCryptoAuthToken tlvCryptoAuthToken;
    private final TlvSignature tlvSignature;

    private TlvServerCryptoAuthTokenAssertion(Builder builder) {
        this.tlvCryptoAuthToken = builder.tlvCryptoAuthToken;
        this.tlvSignature = builder.tlvSignature;
    }

    public TlvServerCryptoAuthTokenAssertion(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // The first nested element must be the token and the second the signature. Any nested
        // elements after the signature are not read here.
        tlvCryptoAuthToken = new TlvCryptoAuthToken(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
    }

    public static Builder newBuilder(TlvCryptoAuthToken tlvCryptoAuthToken, TlvSignature tlvSignature) {
        return new Builder(tlvCryptoAuthToken, tlvSignature);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvCryptoAuthToken.encode());
        encoder.putValue(tlvSignature.encode());
        return encoder.encode();
    }

    public TlvCryptoAuthToken getTlvCryptoAuthToken() {
        return tlvCryptoAuthToken;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Each part is checked for null before its own validate() is called, so a missing part
        // fails with a message naming it rather than with a NullPointerException.
        if (tlvCryptoAuthToken == null) {
            throw new IllegalArgumentException("tlvCryptoAuthTokenData is null");
        }
        tlvCryptoAuthToken.validate();
        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();
    }

    public static final class Builder {
        private final TlvCryptoAuthToken tlvCryptoAuthToken;
        private final TlvSignature tlvSignature;

        private Builder(TlvCryptoAuthToken tlvCryptoAuthToken, TlvSignature tlvSignature) {
            this.tlvCryptoAuthToken = tlvCryptoAuthToken;
            this.tlvSignature = tlvSignature;
        }

        public TlvServerCryptoAuthTokenAssertion build() {
            TlvServerCryptoAuthTokenAssertion tlv = new TlvServerCryptoAuthTokenAssertion(this);
            tlv.validate();
            return tlv;
        }
    }
}
