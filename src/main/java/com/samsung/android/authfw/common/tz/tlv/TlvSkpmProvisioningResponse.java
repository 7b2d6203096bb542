/*
 * Carries the result of a provisioning request as an outer TLV with tag 0x3302. It always holds a
 * status code element, and holds a certificate element and a wrapped key element only when the
 * status is 0. Decoding, encoding and validate all branch on that same status test. The decoder
 * and the encoder walk the nested elements in the same fixed order (status, certificate, wrapped
 * key) and must stay in step.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvSkpmProvisioningResponse implements Tlv {

    private static final short sTag = (short) 0x3302;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These are not final because the decoding constructor sets them only on success; for a
     * non-zero status they stay null unless set through the builder.
     */
    private TlvCertificate tlvCertificate;
    private TlvWrappedKey tlvWrappedKeyhandle;

    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;
        private TlvCertificate tlvCertificate;
        private TlvWrappedKey tlvWrappedKeyhandle;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvSkpmProvisioningResponse build() {
            TlvSkpmProvisioningResponse tlv = new TlvSkpmProvisioningResponse(this);
            tlv.validate();
            return tlv;
        }

        /**
         * This is optional, since encode and validate ignore a certificate or wrapped key when the
         * status is non-zero, so it is dropped from the encoded output.
         */
        public Builder setTlvCertificate(TlvCertificate tlvCertificate) {
            this.tlvCertificate = tlvCertificate;
            return this;
        }

        public Builder setTlvWrappedKeyhandle(TlvWrappedKey tlvWrappedKeyhandle) {
            this.tlvWrappedKeyhandle = tlvWrappedKeyhandle;
            return this;
        }
    }

    private TlvSkpmProvisioningResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvCertificate = builder.tlvCertificate;
        tlvWrappedKeyhandle = builder.tlvWrappedKeyhandle;
    }

    public TlvSkpmProvisioningResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // The status has to be read first because its value decides whether two more elements
        // follow.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // Certificate and wrapped key are only present on success
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvCertificate = new TlvCertificate(decoder.getTlv());
            tlvWrappedKeyhandle = new TlvWrappedKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlv) {
        return new Builder(tlv);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // This must mirror the decoding order, since swapping the two writes would make the
        // decoding constructor pass each element to the wrong type.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvCertificate.encode());
            encoder.putValue(tlvWrappedKeyhandle.encode());
        }
        return encoder.encode();
    }

    public TlvCertificate getTlvCertificate() {
        return tlvCertificate;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedKeyhandle() {
        return tlvWrappedKeyhandle;
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // A success response is valid only with both parts present and each passing its own check;
        // for any other status neither is required.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvCertificate == null) {
                throw new IllegalArgumentException("tlvCertificate is null");
            }
            tlvCertificate.validate();
            if (tlvWrappedKeyhandle == null) {
                throw new IllegalArgumentException("tlvWrappedKeyhandle is null");
            }
            tlvWrappedKeyhandle.validate();
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
