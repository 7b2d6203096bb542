/*
 * Models the verify command: the plain data, the signature over it, and the public key to check it
 * with, carried as three nested TLV elements under one tag. Parsing reads them in that order,
 * encode writes them in that order, and validate checks them in that order. Builder takes all
 * three at once, and build validates before returning.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRsaVerifyCommand implements Tlv {
    // tag
    private static final short sTag = 13610;

    private final TlvPlainData tlvPlainData;
    private final TlvSignature tlvSignature;
    private final TlvPublicKey tlvPublicKey;

    /**
     * Each getTlv call consumes the next child, so the reading order must match encode; no
     * validation runs on parsed input.
     */
    public TlvRsaVerifyCommand(byte[] command) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, command);

        tlvPlainData = new TlvPlainData(decoder.getTlv());
        tlvSignature = new TlvSignature(decoder.getTlv());
        tlvPublicKey = new TlvPublicKey(decoder.getTlv());
    }

    /**
     * Copies references without checking; build validates immediately afterwards.
     */
    private TlvRsaVerifyCommand(Builder builder) {
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvSignature = builder.tlvSignature;
        this.tlvPublicKey = builder.tlvPublicKey;
    }

    public static Builder newBuilder(TlvPlainData tlvPlainData,
                                     TlvSignature tlvSignature,
                                     TlvPublicKey tlvPublicKey) {
        return new Builder(tlvPlainData, tlvSignature, tlvPublicKey);
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvPublicKey getTlvPublicKey() {
        return tlvPublicKey;
    }

    @Override
    public byte[] encode() {
        // Output is the outer tag wrapping the three child encodings back to back.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvPlainData.encode());
        encoder.putValue(tlvSignature.encode());
        encoder.putValue(tlvPublicKey.encode());

        return encoder.encode();
    }

    @Override
    public String toString() {
        // Constant text keeps the data, signature and key out of any string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Stops at the first missing or invalid part, so a null public key is reported only after
        // the plain data and signature have passed.
        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();

        if (tlvSignature == null) {
            throw new IllegalArgumentException("tlvSignature is null");
        }
        tlvSignature.validate();

        if (tlvPublicKey == null) {
            throw new IllegalArgumentException("tlvPublicKey is null");
        }
        tlvPublicKey.validate();
    }

    public static final class Builder {
        private final TlvPlainData tlvPlainData;
        private final TlvSignature tlvSignature;
        private final TlvPublicKey tlvPublicKey;

        private Builder(TlvPlainData tlvPlainData,
                        TlvSignature tlvSignature,
                        TlvPublicKey tlvPublicKey) {
            this.tlvPlainData = tlvPlainData;
            this.tlvSignature = tlvSignature;
            this.tlvPublicKey = tlvPublicKey;
        }

        /**
         * Throws IllegalArgumentException instead of returning an incomplete command.
         */
        public TlvRsaVerifyCommand build() {
            TlvRsaVerifyCommand object = new TlvRsaVerifyCommand(this);
            object.validate();

            return object;
        }
    }
}
