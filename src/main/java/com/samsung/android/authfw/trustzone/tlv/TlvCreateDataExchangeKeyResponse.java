/*
 * Carries the reply to a data exchange key request as one tagged TLV element: a status code and,
 * only when that code is 0, two nested elements. Instances come either from the builder, whose
 * build calls validate before returning, or from the byte-array constructor, which reads the
 * nested elements in the order encode writes them. In all three paths the status code decides
 * whether the other two fields exist. For a nonzero code they stay null and are neither written
 * nor read.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCreateDataExchangeKeyResponse implements Tlv {
    /**
     * Outer tag handed to both TlvDecoder.newDecoder and TlvEncoder.newEncoder, so encode and the
     * byte-array constructor must keep using the same value.
     */
    private static final short sTag = 14134;

    private final TlvStatusCode               tlvStatusCode;
    /**
     * Not final because the byte-array constructor assigns it only when the status code is 0;
     * otherwise it stays null.
     */
    private TlvWrappedDataExchangeKey tlvWrappedDataExchangeKey;
    private TlvProvisionAssertionDek  tlvProvisionAssertionDek;

    public static final class Builder {
        private final TlvStatusCode               tlvStatusCode;
        private TlvWrappedDataExchangeKey tlvWrappedDataExchangeKey;
        private TlvProvisionAssertionDek  tlvProvisionAssertionDek;

        /**
         * Private, so builders come only from newBuilder. The status code is the one required
         * value, and the other two are set later through the setters.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvCreateDataExchangeKeyResponse build() {
            TlvCreateDataExchangeKeyResponse tlv = new TlvCreateDataExchangeKeyResponse(this);
            // Validation runs on the built object. A builder with status 0 and a missing key
            // therefore makes build throw IllegalArgumentException instead of returning.
            tlv.validate();
            return tlv;
        }

        public Builder setTlvProvisionAssertionDek(TlvProvisionAssertionDek tlvProvisionAssertionDek) {
            this.tlvProvisionAssertionDek = tlvProvisionAssertionDek;
            return this;
        }

        public Builder setTlvWrappedDataExchangeKey(TlvWrappedDataExchangeKey tlvWrappedDataExchangeKey) {
            this.tlvWrappedDataExchangeKey = tlvWrappedDataExchangeKey;
            return this;
        }
    }

    private TlvCreateDataExchangeKeyResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvWrappedDataExchangeKey = builder.tlvWrappedDataExchangeKey;
        tlvProvisionAssertionDek = builder.tlvProvisionAssertionDek;
    }

    public TlvCreateDataExchangeKeyResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            // Read order matters: the provision assertion comes before the wrapped key, matching
            // encode. Swapping either side would hand each constructor the other's bytes.
            tlvProvisionAssertionDek = new TlvProvisionAssertionDek(decoder.getTlv());
            tlvWrappedDataExchangeKey = new TlvWrappedDataExchangeKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // Only a status of 0 requires the two nested elements. For example, status 5 with both
        // fields unset passes.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvWrappedDataExchangeKey == null) {
                throw new IllegalArgumentException("tlvWrappedDataExchangeKey is null");
            }
            tlvWrappedDataExchangeKey.validate();
            if (tlvProvisionAssertionDek == null) {
                throw new IllegalArgumentException("tlvProvisionAssertionDek is null");
            }
            tlvProvisionAssertionDek.validate();
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0) {
            // Same order as the byte-array constructor reads them, which differs from the order
            // validate checks them in.
            encoder.putValue(tlvProvisionAssertionDek.encode());
            encoder.putValue(tlvWrappedDataExchangeKey.encode());
        }
        return encoder.encode();
    }

    public TlvProvisionAssertionDek getTlvProvisionAssertionDek() {
        return tlvProvisionAssertionDek;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedDataExchangeKey getTlvWrappedDataExchangeKey() {
        return tlvWrappedDataExchangeKey;
    }

    @Override
    public String toString() {
        // Fixed text, so printing an instance shows none of its fields.
        return "hidden field";
    }
}
