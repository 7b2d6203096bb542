/*
 * Bundles a version, a nonce and a signature into one tagged container element. Children go out
 * through encode and come back through the decoding constructor in the same order (version, nonce,
 * signature), so any reordering must touch both. Instances made through the builder are validated
 * at build time, first for null and then by each child's own rules; instances decoded from bytes
 * skip that step.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAttestKeyAssertion implements Tlv {
    private static final short sTag = (short) 0x3923; // Tag: 14627

    private final TlvVersion tlvVersion;
    private final TlvNonce tlvNonce;
    private final TlvSignature tlvSignature;

    private TlvAttestKeyAssertion(Builder builder) {
        tlvVersion = builder.tlvVersion;
        tlvNonce = builder.tlvNonce;
        tlvSignature = builder.tlvSignature;
    }

    public TlvAttestKeyAssertion(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        // Reading order here must match the putValue order in encode, since each getTlv call
        // consumes the next child.
        tlvVersion = new TlvVersion(decoder.getTlv());
        tlvNonce = new TlvNonce(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvSignature.encode());
        return encoder.encode();
    }

    public static Builder newBuilder(TlvVersion tlvVersion, TlvNonce tlvNonce,
            TlvSignature tlvSignature) {
        return new Builder(tlvVersion, tlvNonce, tlvSignature);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure, so a null nonce is reported
        // even if the signature is also missing.
        if (tlvVersion == null)
            throw new IllegalArgumentException("tlvVersion is null");
        tlvVersion.validate();
        if (tlvNonce == null)
            throw new IllegalArgumentException("tlvNonce is null");
        tlvNonce.validate();
        if (tlvSignature == null)
            throw new IllegalArgumentException("tlvSignature is null");
        tlvSignature.validate();
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public static final class Builder {
        private final TlvVersion tlvVersion;
        private final TlvNonce tlvNonce;
        private final TlvSignature tlvSignature;

        private Builder(TlvVersion tlvVersion, TlvNonce tlvNonce, TlvSignature tlvSignature) {
            this.tlvVersion = tlvVersion;
            this.tlvNonce = tlvNonce;
            this.tlvSignature = tlvSignature;
        }

        /**
         * build is the only path in this class that validates, so callers that rely on checked
         * data should construct through the builder.
         */
        public TlvAttestKeyAssertion build() {
            TlvAttestKeyAssertion tlv = new TlvAttestKeyAssertion(this);
            tlv.validate();
            return tlv;
        }
    }
}
