/*
 * Holds the response to a token-generation command as one tagged TLV container: a status code and,
 * when that code is zero, plain data, a signature, a service certificate and a DRK certificate.
 * Objects come either from the Builder, whose build runs validate, or from the byte[] constructor,
 * which reads the nested elements in the same order that encode writes them. On a non-zero status,
 * only the status code is read or written, and the other four fields stay null.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGenSpTidTokenResponse implements Tlv {
    /**
     * The same tag is given to both the decoder and the encoder, so bytes produced by encode can
     * be read back by the byte[] constructor.
     */
    private static final short sTag = 14111;
    private final TlvStatusCode tlvStatusCode;
    private TlvPlainData tlvPlainData;
    private TlvSignature tlvSignature;
    /**
     * Both certificates have the same type, so the only thing that tells them apart is their
     * position in the encoded sequence: service first, then DRK.
     */
    private TlvCertificate tlvServiceCertificate, tlvDrkCertificate;

    public TlvCertificate getTlvDrkCertificate() {
        return tlvDrkCertificate;
    }
    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }
    public TlvCertificate getTlvServiceCertificate() {
        return tlvServiceCertificate;
    }
    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }
    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    private TlvGenSpTidTokenResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvPlainData = builder.tlvPlainData;
        tlvSignature = builder.tlvSignature;
        tlvServiceCertificate = builder.tlvServiceCertificate;
        tlvDrkCertificate = builder.tlvDrkCertificate;
    }

    /**
     * Decodes without calling validate. The status is read first because it decides whether the
     * next four nested elements exist. The four reads follow the order that encode writes them, so
     * swapping two reads would pass one element's bytes to the wrong type.
     */
    public TlvGenSpTidTokenResponse(byte[] raw) {
        TlvDecoder d = TlvDecoder.newDecoder(sTag, raw);
        tlvStatusCode = new TlvStatusCode(d.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvPlainData = new TlvPlainData(d.getTlv());
            tlvSignature = new TlvSignature(d.getTlv());
            tlvServiceCertificate = new TlvCertificate(d.getTlv());
            tlvDrkCertificate = new TlvCertificate(d.getTlv());
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvStatusCode.encode());
        // The zero-status test mirrors the one in the byte[] constructor, so a success response
        // written here decodes back into all four payload parts, and a failure response decodes
        // into the status alone.
        if (tlvStatusCode.getStatusCode() == 0) {
            t.putValue(tlvPlainData.encode());
            t.putValue(tlvSignature.encode());
            t.putValue(tlvServiceCertificate.encode());
            t.putValue(tlvDrkCertificate.encode());
        }
        return t.encode();
    }

    @Override
    public String toString() {
        // A fixed string is returned so that no field contents appear in logs or other string
        // output.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Only the status code is required. The four payload parts are validated only when they
        // are set, so a zero-status response built without them still passes.
        if (tlvStatusCode == null)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if(tlvPlainData != null) tlvPlainData.validate();
            if(tlvSignature != null) tlvSignature.validate();
            if(tlvServiceCertificate != null) tlvServiceCertificate.validate();
            if(tlvDrkCertificate != null) tlvDrkCertificate.validate();
        }

    }
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvPlainData tlvPlainData;
        private TlvSignature tlvSignature;
        private TlvCertificate tlvServiceCertificate, tlvDrkCertificate;

        /**
         * The status code is fixed when the builder is created. The payload parts are set
         * afterwards through chained setters that each return this builder.
         */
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

        public Builder setTlvDrkCertificate(TlvCertificate tlvDrkCertificate) {
            this.tlvDrkCertificate = tlvDrkCertificate;
            return this;
        }

        /**
         * Runs validate before returning, so any response from the builder has a non-null status
         * code that passed its own validate.
         */
        public TlvGenSpTidTokenResponse build() {
            TlvGenSpTidTokenResponse t = new TlvGenSpTidTokenResponse(this);
            t.validate();
            return t;
        }

    }
}
