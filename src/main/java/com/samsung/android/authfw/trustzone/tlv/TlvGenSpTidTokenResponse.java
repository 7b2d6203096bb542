/*
 * Holds the trusted application's reply to the token request: a status code TLV, followed by plain
 * data, a signature and two certificates only when that code is zero. The byte constructor decodes
 * a received reply with TlvDecoder under sTag, while the builder assembles one in code. encode()
 * writes the same layout the byte constructor reads. For a nonzero code only the status TLV is
 * read or written, and the other getters return null.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * TA Response for TlvGenSpTidTokenResponse
 *
 */
public class TlvGenSpTidTokenResponse implements Tlv {

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final, because the byte constructor assigns these only in the zero-status branch;
     * otherwise they stay null.
     */
    private TlvPlainData tlvPlainData;
    private TlvSignature tlvSignature;
    private TlvCertificate tlvServiceCertificate;
    private TlvCertificate tlvDrkCertificate;

    private static final short sTag = 14111;

    private TlvGenSpTidTokenResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainData = builder.tlvPlainData;
        this.tlvSignature = builder.tlvSignature;
        this.tlvServiceCertificate = builder.tlvServiceCertificate;
        this.tlvDrkCertificate = builder.tlvDrkCertificate;
    }

    /**
     * Reads nested TLVs strictly in order. The first must be the status code, and the next four
     * are read only when it is zero; for any other code the rest of the input is not read. No
     * validate() call is made here.
     */
    public TlvGenSpTidTokenResponse(byte[] input) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, input);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0x0000) {
            tlvPlainData = new TlvPlainData(tlvDecoder.getTlv());
            tlvSignature = new TlvSignature(tlvDecoder.getTlv());
            tlvServiceCertificate = new TlvCertificate(tlvDecoder.getTlv());
            tlvDrkCertificate = new TlvCertificate(tlvDecoder.getTlv());
        }
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        // Uses the same condition as the byte constructor, so a nonzero status encodes to just the
        // outer tag wrapping the status TLV.
        if (tlvStatusCode.getStatusCode() == 0x0000) {
            tlvEncoder.putValue(tlvPlainData.encode());
            tlvEncoder.putValue(tlvSignature.encode());
            tlvEncoder.putValue(tlvServiceCertificate.encode());
            tlvEncoder.putValue(tlvDrkCertificate.encode());
        }
        return tlvEncoder.encode();
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvPlainData tlvPlainData;
        private TlvSignature tlvSignature;
        private TlvCertificate tlvServiceCertificate;
        private TlvCertificate tlvDrkCertificate;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvPlainData(TlvPlainData tlvPlainData) {
            this.tlvPlainData = tlvPlainData;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }

        public Builder setTlvServiceCertificate(TlvCertificate tlvServiceCertificate) {
            this.tlvServiceCertificate = tlvServiceCertificate;
            return this;
        }

        /**
         * Stores the argument as the second certificate: the one getTlvDrkCertificate returns and
         * encode() writes last.
         */
        public Builder setTlvWrappedKey(TlvCertificate tlvDrkCertificate) {
            this.tlvDrkCertificate = tlvDrkCertificate;
            return this;
        }

        public TlvGenSpTidTokenResponse build() {
            TlvGenSpTidTokenResponse instance = new TlvGenSpTidTokenResponse(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Public getter method for all the fields
     */
    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvCertificate getTlvServiceCertificate() {
        return tlvServiceCertificate;
    }

    public TlvCertificate getTlvDrkCertificate() {
        return tlvDrkCertificate;
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            tlvStatusCode.validate();
            if (tlvStatusCode.getStatusCode() == 0x0000) {
                if (tlvPlainData != null) {
                    tlvPlainData.validate();
                }
                if (tlvSignature != null) {
                    tlvSignature.validate();
                }
                if (tlvServiceCertificate != null) {
                    tlvServiceCertificate.validate();
                }
                if (tlvDrkCertificate != null) {
                    tlvDrkCertificate.validate();
                }
            }
        }
    }

    @Override
    public String toString() {
        // Fixed text keeps decoded contents out of any string conversion.
        return "hidden field";
    }
}
