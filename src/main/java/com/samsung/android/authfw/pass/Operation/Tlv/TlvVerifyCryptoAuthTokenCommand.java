/*
 * Wraps a single server crypto auth token assertion as the only child of an outer TLV element
 * tagged 13575. The Builder's build validates before returning, while the byte-array constructor
 * decodes the one child without validating. encode writes that same single child, so encoding and
 * decoding share one layout.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyCryptoAuthTokenCommand implements Tlv {
    private static final short sTag = (short) 13575;

    private final TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion;

    private TlvVerifyCryptoAuthTokenCommand(Builder builder) {
        this.tlvServerCryptoAuthTokenAssertion = builder.tlvServerCryptoAuthTokenAssertion;
    }

    public TlvVerifyCryptoAuthTokenCommand(byte[] rawBytes) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);
        tlvServerCryptoAuthTokenAssertion = new TlvServerCryptoAuthTokenAssertion(decoder.getTlv());
    }

    public static Builder newBuilder(TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion) {
        return new Builder(tlvServerCryptoAuthTokenAssertion);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvServerCryptoAuthTokenAssertion.encode());
        return encoder.encode();
    }

    public TlvServerCryptoAuthTokenAssertion getTlvServerCryptoAuthTokenAssertion() {
        return tlvServerCryptoAuthTokenAssertion;
    }

    @Override
    public String toString () {
        // Fixed text keeps the assertion contents out of string output.
        return "hidden field";
    }

    @Override
    public void validate () {
        // Null is checked before delegating. A Builder given null therefore fails at build with
        // IllegalArgumentException rather than a NullPointerException.
        if (null == tlvServerCryptoAuthTokenAssertion)
            throw new IllegalArgumentException("tlvServerCryptoAuthTokenAssertion is null");
        tlvServerCryptoAuthTokenAssertion.validate();
    }

    public static final class Builder {
        private final TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion;

        private Builder(TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion) {
            this.tlvServerCryptoAuthTokenAssertion = tlvServerCryptoAuthTokenAssertion;
        }

        /**
         * Because validation runs at build, an invalid assertion is rejected before the command
         * object is handed out.
         */
        public TlvVerifyCryptoAuthTokenCommand build() {
            TlvVerifyCryptoAuthTokenCommand returnValue = new TlvVerifyCryptoAuthTokenCommand(this);
            returnValue.validate();
            return returnValue;
        }
    }
}
