/*
 * Groups provision data and a signature into one composite TLV element. encode writes the
 * provision data's encoding first and the signature's second inside this element's tag. The
 * decoding constructor reads the two nested elements back in that same order, so the two methods
 * must stay in step. Builder.build validates both children, and each child checks its own
 * contents.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvProvisionAssertion implements Tlv {
    private static final short sTag = 0x3906;
    private final TlvProvisionData tlvProvisionData;
    private final TlvSignature tlvSignature;

    private TlvProvisionAssertion(Builder builder) {
        this.tlvProvisionData = builder.tlvProvisionData;
        this.tlvSignature = builder.tlvSignature;
    }

    public TlvProvisionAssertion(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        // Nested elements are matched to children only by position, so swapping these two lines
        // would hand the signature bytes to TlvProvisionData.
        this.tlvProvisionData = new TlvProvisionData(tlvDecoder.getTlv());
        this.tlvSignature = new TlvSignature(tlvDecoder.getTlv());
    }

    public static Builder newBuilder(TlvProvisionData tlvProvisionData, TlvSignature tlvSignature) {
        return new Builder(tlvProvisionData, tlvSignature);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.tlvProvisionData.encode());
        tlvEncoder.putValue(this.tlvSignature.encode());

        return tlvEncoder.encode();
    }

    public TlvProvisionData getTlvProvisionData() {
        return this.tlvProvisionData;
    }

    public TlvSignature getTlvSignature() {
        return this.tlvSignature;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Checks for null before delegating to each child, so a missing part throws
     * IllegalArgumentException here rather than a NullPointerException inside the child check.
     */
    public void validate() {
        if (this.tlvProvisionData == null) {
            throw new IllegalArgumentException("tlvProvisionData is null");
        }
        this.tlvProvisionData.validate();

        if (this.tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        this.tlvSignature.validate();
    }

    public static final class Builder {
        private final TlvProvisionData tlvProvisionData;
        private final TlvSignature tlvSignature;

        private Builder(TlvProvisionData tlvProvisionData, TlvSignature tlvSignature) {
            this.tlvProvisionData = tlvProvisionData;
            this.tlvSignature = tlvSignature;
        }

        public TlvProvisionAssertion build() {
            TlvProvisionAssertion tlvProvisionAssertion = new TlvProvisionAssertion(this);
            tlvProvisionAssertion.validate();
            return tlvProvisionAssertion;
        }
    }
}
