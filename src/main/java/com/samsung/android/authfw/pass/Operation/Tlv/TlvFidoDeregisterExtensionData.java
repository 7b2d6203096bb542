/*
 * Combines a version, a FIDO challenge and a nonce into one composite TLV element, writing and
 * reading the children in that order. encode nests each child's own encoding inside the outer tag.
 * The byte-array constructor reverses this by reading three child elements in turn. The Builder
 * validates all three on build, including the challenge's non-empty rule, while decoding runs no
 * checks.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoDeregisterExtensionData
 */
public class TlvFidoDeregisterExtensionData implements Tlv {
    // Attributes
    private final TlvVersion tlvVersion;
    private final TlvFidoChallenge tlvFidoChallenge;
    private final TlvNonce tlvNonce;

    // TLV Fields
    private final static short sTag = 0x393D;

    // Constructors
    private TlvFidoDeregisterExtensionData(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvFidoChallenge = builder.tlvFidoChallenge;
        this.tlvNonce = builder.tlvNonce;
    }

    public TlvFidoDeregisterExtensionData(byte[] tlv) {
        // Children must arrive as version, then challenge, then nonce. Reordering these reads
        // without reordering encode would hand each child constructor another child's bytes.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        this.tlvVersion = new TlvVersion(decoder.getTlv());
        this.tlvFidoChallenge = new TlvFidoChallenge(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
    }

    public static Builder newBuilder(TlvVersion tlvVersion,
                                     TlvFidoChallenge tlvFidoChallenge,
                                     TlvNonce tlvNonce) {
        return new Builder(tlvVersion, tlvFidoChallenge, tlvNonce);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        // The output value is the three child encodings placed back to back in the same order the
        // decoding constructor reads them.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvFidoChallenge.encode());
        encoder.putValue(tlvNonce.encode());
        return encoder.encode();
    }

    // Getters
    public TlvFidoChallenge getTlvFidoChallenge() {
        return tlvFidoChallenge;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    // Object Methods
    @Override
    public String toString() {
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        // Null checks and child validation run in field order, and the first failure throws
        // IllegalArgumentException. For example, an empty challenge passes the null test but fails
        // inside TlvFidoChallenge.validate with "fidoChallenge is invalid".
        if (tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        } else tlvVersion.validate();

        if (tlvFidoChallenge == null) {
            throw new IllegalArgumentException("tlvFidoChallenge is null");
        } else tlvFidoChallenge.validate();

        if (tlvNonce == null) throw new IllegalArgumentException("tlvNonce is null");
        else tlvNonce.validate();
    }

    // Builder
    public final static class Builder {
        private final TlvVersion tlvVersion;
        private final TlvFidoChallenge tlvFidoChallenge;
        private final TlvNonce tlvNonce;

        private Builder(TlvVersion tlvVersion, TlvFidoChallenge tlvFidoChallenge, TlvNonce tlvNonce) {
            this.tlvVersion = tlvVersion;
            this.tlvFidoChallenge = tlvFidoChallenge;
            this.tlvNonce = tlvNonce;
        }

        /**
         * Only validated objects are returned, so getters on a built instance never yield null.
         */
        public TlvFidoDeregisterExtensionData build() {
            TlvFidoDeregisterExtensionData object = new TlvFidoDeregisterExtensionData(this);
            object.validate();
            return object;
        }
    }

}
