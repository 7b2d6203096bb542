/*
 * Represents the command tagged 0x350B: a required server auth-token assertion followed by an
 * optional nonce. Every method treats the nonce the same way. The byte constructor reads it only
 * if the next tag matches, validate() checks it only when it is present, and encode() writes it
 * only when it is present. The command therefore has two layouts: one nested TLV, or two.
 * Builder-made instances are validated, while decoded ones are not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyAuthAuthTokenCommand implements Tlv
{
    private static final short sTag = (short) 0x350B;

    private final TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion;
    /**
     * Null means no nonce, which validate() and encode() treat as a legal state.
     */
    private final TlvNonce tlvNonce;

    @SuppressWarnings("WeakerAccess")
    public TlvVerifyAuthAuthTokenCommand(byte[] enc)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, enc);

        // The assertion is always taken as the first nested TLV, whatever its tag.
        byte[] tlvEnc = decoder.getTlv();
        tlvServerAuthAuthTokenAssertion = new TlvServerAuthAuthTokenAssertion(tlvEnc);

        // The nonce is optional; decode it only when the next tag is the nonce tag
        if (decoder.isTag((short) 0x290C)) {
            tlvEnc = decoder.getTlv();
            tlvNonce = new TlvNonce(tlvEnc);
        } else {
            // Explicit null is needed because the field is final and must be assigned on both
            // branches.
            tlvNonce  = null;
        }
    }

    private TlvVerifyAuthAuthTokenCommand(Builder builder)
    {
        this.tlvServerAuthAuthTokenAssertion  = builder.tlvServerAuthAuthTokenAssertion;
        this.tlvNonce                = builder.tlvNonce;
    }

    public static Builder newBuilder(TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion)
    {
        return new Builder(tlvServerAuthAuthTokenAssertion);
    }

    public static final class Builder
    {
        private final TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion;
        private TlvNonce tlvNonce;

        private Builder(TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion)
        {
            this.tlvServerAuthAuthTokenAssertion = tlvServerAuthAuthTokenAssertion;
            // Starts with no nonce, so calling build() without setTlvNonce gives the one-TLV form.
            this.tlvNonce = null;
        }

        public TlvVerifyAuthAuthTokenCommand build()
        {
            TlvVerifyAuthAuthTokenCommand tlvVerifyAuthAuthTokenCommand = new TlvVerifyAuthAuthTokenCommand(this);
            tlvVerifyAuthAuthTokenCommand.validate();
            return tlvVerifyAuthAuthTokenCommand;
        }

        /**
         * Passing null clears a nonce set earlier, which switches back to the one-TLV form.
         */
        public Builder setTlvNonce(TlvNonce tlvNonce)
        {
            this.tlvNonce = tlvNonce;
            return this;
        }
    }

    @Override
    public void validate()
    {
        if (tlvServerAuthAuthTokenAssertion == null) {
            throw new IllegalArgumentException("tlvServerAuthAuthTokenAssertion is null");
        }
        tlvServerAuthAuthTokenAssertion.validate();

        if (tlvNonce != null) {
            tlvNonce.validate();
        }
    }

    /**
     * For example, with a nonce the output holds two nested TLVs, the assertion then the nonce;
     * without one it holds only the assertion.
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        byte[] tlvEnc = tlvServerAuthAuthTokenAssertion.encode();
        encoder.putValue(tlvEnc);

        if (tlvNonce != null) {
            tlvEnc = tlvNonce.encode();
            encoder.putValue(tlvEnc);
        }
        return encoder.encode();
    }

    public TlvNonce getTlvNonce()
    {
        return tlvNonce;
    }

    public TlvServerAuthAuthTokenAssertion getTlvServerAuthAuthTokenAssertion()
    {
        return tlvServerAuthAuthTokenAssertion;
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }
}
