/*
 * Wraps exactly one server crypto assertion element as a command. The builder path checks that the
 * assertion is present and valid, and decoding reads it from the first nested element. encode
 * writes the assertion's own encoding as this element's value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVerifyCryptoAuthTokenCommand implements Tlv {
    private static final short sTag = 13575;

    private final TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion;

    private TlvVerifyCryptoAuthTokenCommand(Builder builder) {
        tlvServerCryptoAuthTokenAssertion = builder.tlvServerCryptoAuthTokenAssertion;
    }

    public static Builder newBuilder(TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion) {
        return new Builder(tlvServerCryptoAuthTokenAssertion);
    }

    public TlvVerifyCryptoAuthTokenCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        // Only the first nested element is read; any later bytes in the value are not examined
        // here.
        tlvServerCryptoAuthTokenAssertion = new TlvServerCryptoAuthTokenAssertion(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // This needs a non-null assertion, which holds for built objects because build calls
        // validate first.
        encoder.putValue(tlvServerCryptoAuthTokenAssertion.encode());
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (tlvServerCryptoAuthTokenAssertion == null) {
            throw new IllegalArgumentException("tlvServerCryptoAuthTokenAssertion is null");
        }
        tlvServerCryptoAuthTokenAssertion.validate();
    }

    public TlvServerCryptoAuthTokenAssertion getTlvServerCryptoAuthTokenAssertion() {
        return tlvServerCryptoAuthTokenAssertion;
    }

    public static final class Builder {
        private final TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion;

        private Builder(TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion) {
            this.tlvServerCryptoAuthTokenAssertion = tlvServerCryptoAuthTokenAssertion;
        }

        public TlvVerifyCryptoAuthTokenCommand build() {
            final TlvVerifyCryptoAuthTokenCommand obj = new TlvVerifyCryptoAuthTokenCommand(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
