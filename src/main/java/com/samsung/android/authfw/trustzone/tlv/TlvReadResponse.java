/*
 * Holds a response made of a status code TLV followed by a plain data TLV, inside an outer TLV
 * using tag sTag. The plain data is present only when the status is zero. The TlvDecoder and
 * TlvEncoder it uses are kept as fields, so clear() can wipe the plain data together with the
 * decoder and encoder it held. Instances come either from Builder, which validates, or from
 * received bytes, which are not validated.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvReadResponse implements Tlv {
    private static final short sTag = (short)14118;
    /**
     * Set only by the byte-array constructor; it stays null for builder-made instances.
     */
    private TlvDecoder decoder;
    /**
     * Set only by encode(), so clear() reaches an encoder only after encode() has run.
     */
    private TlvEncoder encoder;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Null whenever the status code is non-zero.
     */
    private TlvPlainData tlvPlainData;

    private TlvReadResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPlainData = builder.tlvPlainData;
    }

    public TlvReadResponse(byte[] data) {
        this.decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(this.decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvPlainData = new TlvPlainData(this.decoder.getTlv());
        }

    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    /**
     * The null checks let clear() run on any instance, whether built or decoded and whether
     * encoded or not; the status code itself is not cleared.
     */
    @Override
    public void clear() {
        if (this.tlvPlainData != null) {
            this.tlvPlainData.clear();
        }

        if (this.encoder != null) {
            this.encoder.clear();
        }

        if (this.decoder != null) {
            this.decoder.clear();
        }

    }

    /**
     * The encoder is stored rather than kept local so that clear() can reach it afterwards.
     */
    @Override
    public byte[] encode() {
        this.encoder = TlvEncoder.newEncoder(sTag);
        this.encoder.putValue(this.tlvStatusCode.encode());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.encoder.putValue(this.tlvPlainData.encode());
        }

        return this.encoder.encode();
    }

    public TlvPlainData getTlvPlainData() {
        return this.tlvPlainData;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Plain data is required and validated only when the status code is zero; a non-zero status
     * passes without it.
     */
    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            this.tlvStatusCode.validate();
            if (this.tlvStatusCode.getStatusCode() == 0) {
                if (this.tlvPlainData == null) {
                    throw new IllegalArgumentException("tlvPlainData is null");
                } else {
                    this.tlvPlainData.validate();
                }
            }

        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvPlainData tlvPlainData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvPlainData(TlvPlainData tlvPlainData) {
            this.tlvPlainData = tlvPlainData;
            return this;
        }

        /**
         * Validation runs here, so a built response with status 0 always carries plain data.
         */
        public TlvReadResponse build() {
            TlvReadResponse tlvReadResponse = new TlvReadResponse(this);
            tlvReadResponse.validate();
            return tlvReadResponse;
        }
    }
}
