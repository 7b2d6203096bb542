/*
 * Models the attest-key response as a TLV under tag 0x370C that always starts with a status code.
 * Only when the status code is 0 does it also carry a key handle, an assertion and one or more
 * certificate elements tagged 0x290D. Decoding, encoding and validation all branch on that same
 * status test. For any other status the three extra fields stay null.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvBaseAttestKeyResponse implements Tlv {
    private final TlvStatusCode tlvStatusCode;
    private TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
    private TlvAttestKeyAssertion tlvAttestKeyAssertion;
    //List of Certificate.
    private List<TlvCertificate> tlvCertificates;

    /**
     * Outer response tag. Certificate children inside it use tag 0x290D, which the decoder checks
     * as it reads them.
     */
    private static final short sTag = 0x370C;

    private TlvBaseAttestKeyResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvAttestKeyKeyHandle = builder.tlvAttestKeyKeyHandle;
        this.tlvAttestKeyAssertion = builder.tlvAttestKeyAssertion;
        this.tlvCertificates = builder.tlvCertificates;
    }

    public TlvBaseAttestKeyResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // Any status other than 0 stops decoding after the status code, and the key handle,
        // assertion and certificate getters then return null.
        if(this.tlvStatusCode.getStatusCode() == 0x00) {
            this.tlvAttestKeyKeyHandle = new TlvAttestKeyKeyHandle(decoder.getTlv());
            this.tlvAttestKeyAssertion = new TlvAttestKeyAssertion(decoder.getTlv());
            this.tlvCertificates = new ArrayList<>();
            //Certificate tag
            while (decoder.isTag((short) 0x290D)) {
                this.tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
        }
    }

    /**
     * Only the status code is required. For status 0 the caller must also set the key handle, the
     * assertion and a two-element certificate list before build, because validate calls validate
     * on them directly.
     */
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // Mirrors the decoder. Only status 0 writes the extra children, with certificates in list
        // order. For status 0 the three fields must be non-null here.
        if(this.tlvStatusCode.getStatusCode() == 0x00) {
            encoder.putValue(this.tlvAttestKeyKeyHandle.encode());
            encoder.putValue(this.tlvAttestKeyAssertion.encode());
            for (TlvCertificate tlvCertificate : this.tlvCertificates) {
                encoder.putValue(tlvCertificate.encode());
            }
        }
        return encoder.encode();
    }

    public TlvAttestKeyAssertion getTlvAttestKeyAssertion() {
        return this.tlvAttestKeyAssertion;
    }

    public TlvAttestKeyKeyHandle getTlvAttestKeyKeyHandle() {
        return this.tlvAttestKeyKeyHandle;
    }

    public List<TlvCertificate> getTlvCertificates() {
        return this.tlvCertificates;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        //TlvStatusCode
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
        // On status 0, the key handle and assertion are dereferenced without a null check, and the
        // certificate list must hold exactly two entries. For example, a list of one or three
        // certificates throws.
        if(this.tlvStatusCode.getStatusCode() == 0x00) {
            this.tlvAttestKeyKeyHandle.validate();
            this.tlvAttestKeyAssertion.validate();
            //Exactly two certificates are expected
            if (this.tlvCertificates == null || 2 != this.tlvCertificates.size()) {
                throw new IllegalArgumentException("tlvCertificates is null");
            }
            for (TlvCertificate tlvCertificate : this.tlvCertificates) {
                tlvCertificate.validate();
            }
        }
    }


    public final static class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
        private TlvAttestKeyAssertion tlvAttestKeyAssertion;
        //List of Certificate.
        private List<TlvCertificate> tlvCertificates;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvBaseAttestKeyResponse build() {
            TlvBaseAttestKeyResponse tlvBaseAttestKeyResponse = new TlvBaseAttestKeyResponse(this);
            tlvBaseAttestKeyResponse.validate();
            return tlvBaseAttestKeyResponse;
        }

        public Builder setTlvAttestKeyAssertion(TlvAttestKeyAssertion tlvAttestKeyAssertion) {
            this.tlvAttestKeyAssertion = tlvAttestKeyAssertion;
            return this;
        }

        public Builder setTlvAttestKeyKeyHandle(TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle) {
            this.tlvAttestKeyKeyHandle = tlvAttestKeyKeyHandle;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained and must be called as a
         * separate statement before build.
         */
        public void setTlvCertificates(List<TlvCertificate> tlvCertificates) {
            this.tlvCertificates = tlvCertificates;
        }
    }
}
