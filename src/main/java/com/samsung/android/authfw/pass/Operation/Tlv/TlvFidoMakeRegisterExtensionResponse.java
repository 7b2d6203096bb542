/*
 * Models a response element holding a status code and, only when that status is zero, a signed
 * extension data element, a signature, an extension key handle, a challenge and certificates. The
 * Builder takes the status up front and the other parts through chainable setters, and build
 * validates the result; the byte-array constructor parses an encoded element without validating
 * it. encode writes the parts in the order the parser reads them. A successful response must carry
 * exactly two certificates, while a non-zero status carries nothing else.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvFidoMakeRegisterExtensionResponse implements Tlv{

    /**
     * Outer tag shared by encode and the decoding constructor.
     */
    private static final short sTag = 0x3714;

    /**
     * Always set; the five fields below are filled only when its status code is zero.
     */
    private final TlvStatusCode tlvStatusCode;

    private TlvFidoRegisterSignedExtensionData tlvFidoRegisterSignedExtensionData;
    private TlvSignature tlvSignature;
    private TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle;
    private TlvFidoChallenge tlvFidoChallenge;
    private List<TlvCertificate> tlvCertificates;

    /**
     * Copies the builder's references with no checks; build validates afterwards.
     */
    private TlvFidoMakeRegisterExtensionResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvFidoRegisterSignedExtensionData = builder.tlvFidoRegisterSignedExtensionData;
        tlvSignature = builder.tlvSignature;
        tlvFidoExtensionKeyHandle = builder.tlvFidoExtensionKeyHandle;
        tlvFidoChallenge = builder.tlvFidoChallenge;
        tlvCertificates = builder.tlvCertificates;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public TlvFidoMakeRegisterExtensionResponse(byte[] encoded){
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // The status is read first because its value decides whether any further elements are
        // parsed.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // On a non-zero status nothing else is read, and the certificate list stays null.
        if(tlvStatusCode.getStatusCode() == 0x0000){
            // Each getTlv call takes the next element, so these four reads must match the order of
            // the putValue calls in encode.
            tlvFidoRegisterSignedExtensionData = new TlvFidoRegisterSignedExtensionData(decoder.getTlv());
            tlvSignature = new TlvSignature(decoder.getTlv());
            tlvFidoExtensionKeyHandle = new TlvFidoExtensionKeyHandle(decoder.getTlv());
            tlvFidoChallenge = new TlvFidoChallenge(decoder.getTlv());
            tlvCertificates = new ArrayList<>();
            // Takes every following element with tag 10509 as a certificate; the parser accepts
            // any count, but validate demands exactly two.
            while(decoder.isTag((short) 10509)){
                tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // With a non-zero status only the status element is written, whatever else the builder
        // held.
        if(tlvStatusCode.getStatusCode() == 0x0000) {
            encoder.putValue(tlvFidoRegisterSignedExtensionData.encode());
            encoder.putValue(tlvSignature.encode());
            encoder.putValue(tlvFidoExtensionKeyHandle.encode());
            encoder.putValue(tlvFidoChallenge.encode());
            for (TlvCertificate certificate : tlvCertificates) {
                encoder.putValue(certificate.encode());
            }
        }
        return encoder.encode();
    }

    @Override
    public void validate() {
        // Throws IllegalArgumentException at the first missing part; the other parts are checked
        // only for a zero status.
        if(tlvStatusCode == null){
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        if(tlvStatusCode.getStatusCode() == 0x0000){
            if(tlvFidoRegisterSignedExtensionData == null){
                throw new IllegalArgumentException("tlvFidoRegisterSignedExtensionData is null");
            }
            tlvFidoRegisterSignedExtensionData.validate();

            if(tlvSignature == null){
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();

            if(tlvFidoExtensionKeyHandle == null){
                throw new IllegalArgumentException("tlvFidoExtensionKeyHandle is null");
            }
            tlvFidoExtensionKeyHandle.validate();

            if(tlvFidoChallenge == null){
                throw new IllegalArgumentException("tlvFidoChallenge is null");
            }
            tlvFidoChallenge.validate();

            // The list must hold exactly two entries, so a null list or one holding, say, one or
            // three certificates throws here.
            if(tlvCertificates == null || 2 != tlvCertificates.size() ){
                throw new IllegalArgumentException("tlvCertificates is null");
            }
            for(TlvCertificate certificate : tlvCertificates){
                certificate.validate();
            }
        }
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvFidoRegisterSignedExtensionData getTlvFidoRegisterSignedExtensionData() {
        return tlvFidoRegisterSignedExtensionData;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvFidoExtensionKeyHandle getTlvFidoExtensionKeyHandle() {
        return tlvFidoExtensionKeyHandle;
    }

    public TlvFidoChallenge getTlvFidoChallenge() {
        return tlvFidoChallenge;
    }

    /**
     * Returns the stored list itself, so changes made through it reach encode.
     */
    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    /**
     * Returns fixed text rather than any field contents.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvFidoRegisterSignedExtensionData tlvFidoRegisterSignedExtensionData;
        private TlvSignature tlvSignature;
        private TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle;
        private TlvFidoChallenge tlvFidoChallenge;
        private List<TlvCertificate> tlvCertificates;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode =  tlvStatusCode;
        }

        public Builder setTlvFidoRegisterSignedExtensionData(TlvFidoRegisterSignedExtensionData value) {
            this.tlvFidoRegisterSignedExtensionData = value;
            return this;
        }

        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }

        public Builder setTlvFidoExtensionKeyHandle(TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle) {
            this.tlvFidoExtensionKeyHandle = tlvFidoExtensionKeyHandle;
            return this;
        }

        public Builder setTlvFidoChallenge(TlvFidoChallenge value) {
            this.tlvFidoChallenge = value;
            return this;
        }

        /**
         * With a zero status, the list passed here must contain exactly two certificates for build
         * to succeed.
         */
        public Builder setTlvCertificates(List<TlvCertificate> tlvCertificates){
            this.tlvCertificates = tlvCertificates;
            return this;
        }

        /**
         * Validates before returning, so a zero-status builder missing any part, or with a
         * certificate count other than two, fails here.
         */
        public TlvFidoMakeRegisterExtensionResponse build(){
            TlvFidoMakeRegisterExtensionResponse tlvFidoMakeRegisterExtensionResponse = new TlvFidoMakeRegisterExtensionResponse(this);
            tlvFidoMakeRegisterExtensionResponse.validate();
            return tlvFidoMakeRegisterExtensionResponse;
        }
    }
}
