/*
 * Groups three nested elements, a provision assertion, a hash and a signature, into one container
 * under its own tag. encode writes each child's full encoding in a fixed order, and the decoding
 * constructor reads the children back in that same order, so the two must be changed together.
 * Only build runs validate, which checks each child in turn; decoded instances stay unchecked
 * until a caller validates them.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAskData implements Tlv {
    private static final short sTag = (short) 0x2956; // Tag: 10582

    private final TlvProvisionAssertion tlvProvisionAssertion;
    private final TlvHash tlvHash;
    private final TlvSignature tlvHashSignature;

    private TlvAskData(Builder builder) {
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvHash = builder.tlvHash;
        tlvHashSignature = builder.tlvHashSignature;
    }

    public TlvAskData(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        // Each getTlv call takes the next child in sequence, so these three lines mirror the
        // putValue order in encode.
        tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        tlvHash = new TlvHash(decoder.getTlv());
        tlvHashSignature = new TlvSignature(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvProvisionAssertion.encode());
        encoder.putValue(tlvHash.encode());
        encoder.putValue(tlvHashSignature.encode());
        return encoder.encode();
    }

    public static Builder newBuilder(TlvProvisionAssertion tlvProvisionAssertion,
            TlvHash tlvHash, TlvSignature tlvHashSignature) {
        return new Builder(tlvProvisionAssertion, tlvHash, tlvHashSignature);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null checks come before each child's own validate, so a missing child reports its name
        // rather than failing with a NullPointerException inside the call.
        if (tlvProvisionAssertion == null)
            throw new IllegalArgumentException("tlvProvisionAssertion is null");
        tlvProvisionAssertion.validate();
        if (tlvHash == null)
            throw new IllegalArgumentException("tlvHash is null");
        tlvHash.validate();
        if (tlvHashSignature == null)
            throw new IllegalArgumentException("tlvHashSignature is null");
        tlvHashSignature.validate();
    }

    /**
     * Getters return the held child objects themselves, not copies.
     */
    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvHash getTlvHash() {
        return tlvHash;
    }

    public TlvSignature getTlvHashSignature() {
        return tlvHashSignature;
    }

    public static final class Builder {
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private final TlvHash tlvHash;
        private final TlvSignature tlvHashSignature;

        private Builder(TlvProvisionAssertion tlvProvisionAssertion, TlvHash tlvHash,
                TlvSignature tlvHashSignature) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            this.tlvHash = tlvHash;
            this.tlvHashSignature = tlvHashSignature;
        }

        public TlvAskData build() {
            TlvAskData tlv = new TlvAskData(this);
            tlv.validate();
            return tlv;
        }
    }
}
