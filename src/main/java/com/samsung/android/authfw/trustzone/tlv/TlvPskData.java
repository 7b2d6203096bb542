/*
 * Models a TLV that bundles a provision assertion, a hash and a signature over that hash under one
 * tag. The assertion is itself a composite element, so decoding and validating it recurse through
 * its provision data and signature. Builder-made instances are validated in full on build(), while
 * the byte[] constructor only decodes. All three children keep the same order in decoding and
 * encoding: assertion, hash, hash signature.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvPskData implements Tlv {
    private static final short sTag = 10583;

    private final TlvProvisionAssertionPsk tlvProvisionAssertionPsk;
    private final TlvHash tlvHash;
    /**
     * A second signature distinct from the one inside the assertion; it is the third nested
     * element in the encoded bytes.
     */
    private final TlvSignature tlvHashSignature;

    private TlvPskData(Builder builder) {
        this.tlvProvisionAssertionPsk = builder.tlvProvisionAssertionPsk;
        this.tlvHash = builder.tlvHash;
        this.tlvHashSignature = builder.tlvHashSignature;
    }

    public static Builder newBuilder(TlvProvisionAssertionPsk psk, TlvHash hash, TlvSignature signature) {
        return new Builder(psk, hash, signature);
    }

    /**
     * Reads three nested elements in order; the assertion constructor then decodes its own two
     * children from the first element's bytes.
     */
    public TlvPskData(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        tlvProvisionAssertionPsk = new TlvProvisionAssertionPsk(decoder.getTlv());
        tlvHash = new TlvHash(decoder.getTlv());
        tlvHashSignature = new TlvSignature(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvProvisionAssertionPsk.encode());
        encoder.putValue(tlvHash.encode());
        encoder.putValue(tlvHashSignature.encode());
        return encoder.encode();
    }

    public TlvHash getTlvHash() {
        return tlvHash;
    }

    public TlvSignature getTlvHashSignature() {
        return tlvHashSignature;
    }

    public TlvProvisionAssertionPsk getTlvProvisionAssertionPsk() {
        return tlvProvisionAssertionPsk;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Validation is recursive: the assertion check walks into its provision data and signature
     * before the hash and hash signature are checked.
     */
    @Override
    public void validate() {
        if (tlvProvisionAssertionPsk == null) {
            throw new IllegalArgumentException("tlvProvisionAssertionPsk is null");
        }
        tlvProvisionAssertionPsk.validate();
        if (tlvHash == null) {
            throw new IllegalArgumentException("tlvHash is null");
        }
        tlvHash.validate();
        if (tlvHashSignature == null) {
            throw new IllegalArgumentException("tlvHashSignature is null");
        }
        tlvHashSignature.validate();
    }

    public static final class Builder {
        private final TlvProvisionAssertionPsk tlvProvisionAssertionPsk;
        private final TlvHash tlvHash;
        private final TlvSignature tlvHashSignature;

        private Builder(TlvProvisionAssertionPsk tlvProvisionAssertionPsk, TlvHash tlvHash,
                TlvSignature tlvHashSignature) {
            this.tlvProvisionAssertionPsk = tlvProvisionAssertionPsk;
            this.tlvHash = tlvHash;
            this.tlvHashSignature = tlvHashSignature;
        }

        /**
         * Validates before returning, so a builder given any null child, or a child whose own
         * validate fails, throws IllegalArgumentException instead of returning.
         */
        public TlvPskData build() {
            TlvPskData data = new TlvPskData(this);
            data.validate();
            return data;
        }
    }
}
