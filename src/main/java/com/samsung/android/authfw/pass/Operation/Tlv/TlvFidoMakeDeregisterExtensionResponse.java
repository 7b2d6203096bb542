/*
 * Models a response element that holds a status code and, only when that status is zero, a signed
 * extension data element, a signature, a challenge and any number of certificates. Instances come
 * from the Builder, whose build validates them, or from the byte-array constructor, which parses
 * an encoded element without validating it. encode writes the parts in the same order the parser
 * reads them, so an encoded value decodes back into the same parts. A non-zero status stands
 * alone: the other fields stay null, and encode and validate both ignore them.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvFidoMakeDeregisterExtensionResponse implements Tlv{

    /**
     * Outer tag that encode writes and the decoder is opened with, so both directions depend on
     * the same value.
     */
    private static final short sTag = 0x3716;

    /**
     * The only field that is always set; every other field matters only when its status code is
     * zero.
     */
    private final TlvStatusCode tlvStatusCode;

    private TlvFidoDeregisterSignedExtensionData tlvFidoDeregisterSignedExtensionData;
    private TlvSignature tlvSignature;
    private TlvFidoChallenge tlvFidoChallenge;
    private List<TlvCertificate> tlvCertificates;

    /**
     * Copies the builder's references as they are with no checks, which is why build calls
     * validate right after.
     */
    private TlvFidoMakeDeregisterExtensionResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;

        tlvFidoDeregisterSignedExtensionData = builder.tlvFidoDeregisterSignedExtensionData;
        tlvSignature = builder.tlvSignature;
        tlvFidoChallenge = builder.tlvFidoChallenge;
        tlvCertificates = builder.tlvCertificates;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode){
        return new Builder(tlvStatusCode);
    }

    public TlvFidoMakeDeregisterExtensionResponse(byte[] encoded){
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // The status is read first because its value decides whether any further elements are
        // parsed.
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());

        // With a non-zero status nothing more is read, so the remaining fields, including the
        // certificate list, stay null.
        if(tlvStatusCode.getStatusCode() == 0x0000){
            // Each getTlv call takes the next nested element, so these reads must stay in the same
            // order as the putValue calls in encode.
            tlvFidoDeregisterSignedExtensionData = new TlvFidoDeregisterSignedExtensionData(decoder.getTlv());
            tlvSignature = new TlvSignature(decoder.getTlv());
            tlvFidoChallenge = new TlvFidoChallenge(decoder.getTlv());

            tlvCertificates = new ArrayList<>();
            // Takes certificates while the next element carries tag 10509; if none follow, the
            // list ends up empty rather than null.
            while(decoder.isTag((short) 10509)){
                tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
            }
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // With a non-zero status only the status element is written, even if the builder was given
        // the other parts.
        if(tlvStatusCode.getStatusCode() == 0x0000){
            encoder.putValue(tlvFidoDeregisterSignedExtensionData.encode());
            encoder.putValue(tlvSignature.encode());
            encoder.putValue(tlvFidoChallenge.encode());
            for(TlvCertificate certificate : tlvCertificates){
                encoder.putValue(certificate.encode());
            }
        }
        return encoder.encode();
    }

    /**
     * Throws IllegalArgumentException at the first missing part; a zero status requires all four
     * parts, though an empty certificate list passes.
     */
    @Override
    public void validate() {
        if(tlvStatusCode == null){
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        if(tlvStatusCode.getStatusCode() == 0x0000){
            if(tlvFidoDeregisterSignedExtensionData == null){
                throw new IllegalArgumentException("tlvFidoDeregisterSignedExtensionData is null");
            }
            tlvFidoDeregisterSignedExtensionData.validate();

            if(tlvSignature == null){
                throw new IllegalArgumentException("tlvSignature is null");
            }
            tlvSignature.validate();

            if(tlvFidoChallenge == null){
                throw new IllegalArgumentException("tlvFidoChallenge is null");
            }
            tlvFidoChallenge.validate();

            if(tlvCertificates == null){
                throw new IllegalArgumentException("tlvCertificates is null");
            }
            for(TlvCertificate tlvCertificate : tlvCertificates){
                tlvCertificate.validate();
            }


        }
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvFidoDeregisterSignedExtensionData getTlvFidoDeregisterSignedExtensionData() {
        return tlvFidoDeregisterSignedExtensionData;
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvFidoChallenge getTlvFidoChallenge() {
        return tlvFidoChallenge;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes what encode writes.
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
        private TlvFidoDeregisterSignedExtensionData tlvFidoDeregisterSignedExtensionData;
        private TlvSignature tlvSignature;
        private TlvFidoChallenge tlvFidoChallenge;
        private List<TlvCertificate> tlvCertificates;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode =  tlvStatusCode;
        }

        public Builder setTlvFidoDeregisterSignedExtensionData(TlvFidoDeregisterSignedExtensionData value) {
            this.tlvFidoDeregisterSignedExtensionData = value;
            return this;
        }

        public Builder setTlvSignature(TlvSignature value) {
            this.tlvSignature = value;
            return this;
        }

        public Builder setTlvFidoChallenge(TlvFidoChallenge value) {
            this.tlvFidoChallenge = value;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot sit in a call chain; with a
         * zero status it must be called before build, or validate rejects the null list.
         */
        public void setTlvCertificates(List<TlvCertificate> tlvCertificates){
            this.tlvCertificates = tlvCertificates;
        }

        /**
         * Validates before returning, so a builder missing a part its status requires fails here
         * with IllegalArgumentException.
         */
        public TlvFidoMakeDeregisterExtensionResponse build(){
            TlvFidoMakeDeregisterExtensionResponse tlvFidoMakeDeregisterExtensionResponse = new TlvFidoMakeDeregisterExtensionResponse(this);
            tlvFidoMakeDeregisterExtensionResponse.validate();
            return tlvFidoMakeDeregisterExtensionResponse;
        }
    }
}
