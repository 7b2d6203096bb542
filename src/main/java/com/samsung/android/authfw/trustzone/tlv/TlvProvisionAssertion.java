/*
 * Models a provision assertion as a TLV container under tag 0x3906 holding a provision data
 * element followed by a signature element. Building goes through newBuilder and build, which
 * validate both children recursively. Decoding reads the two children in the byte-array
 * constructor in the same order encode writes them, without validating.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvProvisionAssertion implements Tlv {
    private final TlvProvisionData tlvProvisionData;
    private final TlvSignature tlvSignature;

    private TlvProvisionAssertion(Builder builder) {
        // List Data
        tlvProvisionData = builder.tlvProvisionData;
        tlvSignature = builder.tlvSignature;
    }

    public TlvProvisionAssertion(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        tlvProvisionData = new TlvProvisionData(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
    }

    public static Builder newBuilder(
            TlvProvisionData tlvProvisionData,
            TlvSignature tlvSignature
    ) {
        return new Builder(
                tlvProvisionData,
                tlvSignature
        );
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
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

    @Override
    public void validate() {
        // A null child throws before any validate call on it, so the message names the first
        // missing element.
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

        private Builder(
                TlvProvisionData tlvProvisionData,
                TlvSignature tlvSignature
        ) {
            this.tlvProvisionData = tlvProvisionData;
            this.tlvSignature = tlvSignature;
        }

        public TlvProvisionAssertion build() {
            // validate runs on the finished object, so an invalid child passed to the builder
            // surfaces as an IllegalArgumentException from build rather than later in encode.
            TlvProvisionAssertion object = new TlvProvisionAssertion(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = 0x3906;
}
