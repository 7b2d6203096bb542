/*
 * Models a composite TLV element that nests a provision-data element and a signature element under
 * one outer tag. Instances come either from newBuilder(...).build(), which validates both children
 * before returning, or from the byte[] constructor, which decodes them without validating.
 * encode() writes the children in the same order the decoding constructor reads them, so the two
 * methods must change together.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvProvisionAssertionPsk implements Tlv {
    private static final short sTag = 10584;

    private final TlvProvisionData tlvProvisionData;
    private final TlvSignature tlvSignature;

    private TlvProvisionAssertionPsk(Builder builder) {
        this.tlvProvisionData = builder.tlvProvisionData;
        this.tlvSignature = builder.tlvSignature;
    }

    public static Builder newBuilder(TlvProvisionData data, TlvSignature signature) {
        return new Builder(data, signature);
    }

    /**
     * Reads exactly two nested elements in sequence, provision data first and signature second;
     * swapping the getTlv calls would hand each child constructor the other's bytes.
     */
    public TlvProvisionAssertionPsk(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        tlvProvisionData = new TlvProvisionData(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvProvisionData.encode());
        encoder.putValue(tlvSignature.encode());
        return encoder.encode();
    }

    public TlvProvisionData getTlvProvisionData() {
        return tlvProvisionData;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    /**
     * Returns a fixed placeholder, so logging an instance never prints the nested contents.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Each child is checked for null before its own validate is called, so a missing child fails
     * with a named IllegalArgumentException instead of a NullPointerException.
     */
    @Override
    public void validate() {
        if (tlvProvisionData == null) {
            throw new IllegalArgumentException("tlvProvisionData is null");
        }
        tlvProvisionData.validate();
        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();
    }

    public static final class Builder {
        private final TlvProvisionData tlvProvisionData;
        private final TlvSignature tlvSignature;

        private Builder(TlvProvisionData tlvProvisionData, TlvSignature tlvSignature) {
            this.tlvProvisionData = tlvProvisionData;
            this.tlvSignature = tlvSignature;
        }

        public TlvProvisionAssertionPsk build() {
            TlvProvisionAssertionPsk psk = new TlvProvisionAssertionPsk(this);
            psk.validate();
            return psk;
        }
    }
}
