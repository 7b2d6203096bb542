/*
 * Represents an attest key assertion: a TLV under TAG_PASS_ATTEST_KEY_ASSERTION whose value is
 * three nested TLVs in fixed order, namely version, nonce and signature. Encoding appends each
 * child's full encoding, and decoding reads the children back in that same order. Built instances
 * are validated, including each child, but parsed ones are not checked until validate is called.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvAttestKeyAssertion implements Tlv {
    private final static short sTag = Tag.TAG_PASS_ATTEST_KEY_ASSERTION;

    private final TlvVersion tlvVersion;
    private final TlvNonce tlvNonce;
    private final TlvSignature tlvSignature;

    private TlvAttestKeyAssertion(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvNonce = builder.tlvNonce;
        this.tlvSignature = builder.tlvSignature;
    }

    public TlvAttestKeyAssertion(final byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        // Children are read in sequence from the decoder, so this order must match the order in
        // which encode writes them; swapping these lines would hand a nonce TLV to TlvVersion.
        this.tlvVersion = new TlvVersion(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvSignature = new TlvSignature(decoder.getTlv());
    }

    public static Builder newBuilder(final TlvVersion tlvVersion, final TlvNonce tlvNonce,
                                     final TlvSignature tlvSignature) {
        return new Builder(tlvVersion, tlvNonce, tlvSignature);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Each child contributes its complete tag-length-value bytes, so the outer value is their
        // concatenation.
        encoder.putValue(this.tlvVersion.encode());
        encoder.putValue(this.tlvNonce.encode());
        encoder.putValue(this.tlvSignature.encode());

        return encoder.encode();
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    public TlvVersion getTlvVersion() {
        return this.tlvVersion;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    public void validate() {
        // Checks stop at the first failure: a null or invalid version throws before the nonce or
        // signature is examined.
        if (null == this.tlvVersion) {
            throw new IllegalArgumentException("tlvVersion is null");
        }
        tlvVersion.validate();

        if (null == this.tlvNonce) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();

        if (null == this.tlvSignature) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();
    }

    public static final class Builder {
        private final TlvVersion tlvVersion;
        private final TlvNonce tlvNonce;
        private final TlvSignature tlvSignature;

        private Builder(final TlvVersion tlvVersion, final TlvNonce tlvNonce,
                        final TlvSignature tlvSignature) {
            this.tlvVersion = tlvVersion;
            this.tlvNonce = tlvNonce;
            this.tlvSignature = tlvSignature;
        }

        /**
         * Because of this check, a null child makes build throw IllegalArgumentException instead
         * of failing later with a NullPointerException in encode.
         */
        public TlvAttestKeyAssertion build() {
            TlvAttestKeyAssertion ret = new TlvAttestKeyAssertion(this);
            ret.validate();
            return ret;
        }


    }
}
