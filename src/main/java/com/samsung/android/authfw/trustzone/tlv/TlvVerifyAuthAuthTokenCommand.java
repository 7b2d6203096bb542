/*
 * Wraps a server assertion element and an optional nonce element into one command. The builder
 * takes the assertion up front and the nonce through setTlvNonce. Decoding reads the assertion
 * first and then looks at the next tag to decide whether a nonce follows, so encode and decode
 * agree on assertion-then-nonce order.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVerifyAuthAuthTokenCommand implements Tlv {
    private static final short sTag = 13579;

    private final TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion;
    private final TlvNonce tlvNonce;

    private TlvVerifyAuthAuthTokenCommand(Builder builder) {
        tlvServerAuthAuthTokenAssertion = builder.tlvServerAuthAuthTokenAssertion;
        tlvNonce = builder.tlvNonce;
    }

    public static Builder newBuilder(TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion) {
        return new Builder(tlvServerAuthAuthTokenAssertion);
    }

    public TlvVerifyAuthAuthTokenCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        // The assertion must come first in the value; decoder.getTlv hands its bytes to the
        // assertion's own decoding constructor.
        tlvServerAuthAuthTokenAssertion = new TlvServerAuthAuthTokenAssertion(decoder.getTlv());
        // the nonce is optional and follows the assertion when present
        if (decoder.isTag((short) 10508)) {
            tlvNonce = new TlvNonce(decoder.getTlv());
        } else {
            tlvNonce = null;
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvServerAuthAuthTokenAssertion.encode());
        // Without a nonce, the value holds only the assertion, which the decoding constructor
        // handles through its tag check.
        if (tlvNonce != null) {
            encoder.putValue(tlvNonce.encode());
        }
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (tlvServerAuthAuthTokenAssertion == null) {
            throw new IllegalArgumentException("tlvServerAuthAuthTokenAssertion is null");
        }
        tlvServerAuthAuthTokenAssertion.validate();
        // A null nonce is valid; only a present one is checked.
        if (tlvNonce != null) {
            tlvNonce.validate();
        }
    }

    public TlvServerAuthAuthTokenAssertion getTlvServerAuthAuthTokenAssertion() {
        return tlvServerAuthAuthTokenAssertion;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public static final class Builder {
        private final TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion;
        private TlvNonce tlvNonce;

        private Builder(TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion) {
            this.tlvServerAuthAuthTokenAssertion = tlvServerAuthAuthTokenAssertion;
            this.tlvNonce = null;
        }

        /**
         * Optional, and may be given null, which leaves the command without a nonce; returns the
         * builder for chaining.
         */
        public Builder setTlvNonce(TlvNonce tlvNonce) {
            this.tlvNonce = tlvNonce;
            return this;
        }

        public TlvVerifyAuthAuthTokenCommand build() {
            final TlvVerifyAuthAuthTokenCommand obj = new TlvVerifyAuthAuthTokenCommand(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
