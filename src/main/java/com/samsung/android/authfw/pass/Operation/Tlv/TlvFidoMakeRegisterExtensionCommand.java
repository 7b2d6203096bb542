/*
 * Models a command element made of a nonce, an auth token, an access token, a key handle and zero
 * or more certificates, all of which must be non-null. The Builder receives every part at once
 * through newBuilder, and build validates the result, while the byte-array constructor parses an
 * encoded element without validating it. encode writes the parts in the order the parser reads
 * them, with the certificates last so that their count can vary.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvFidoMakeRegisterExtensionCommand implements Tlv{

    /**
     * Outer tag used by both encode and the decoding constructor, so the two must agree.
     */
    private static final short sTag = 0x3514;

    private final TlvNonce tlvNonce;
    private final TlvAuthAuthToken tlvAuthAuthToken;
    private final TlvAccessToken tlvAccessToken;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    private final List<TlvCertificate> tlvCertificates;


    /**
     * Copies the builder's references with no checks; build validates afterwards.
     */
    private TlvFidoMakeRegisterExtensionCommand(Builder builder) {
        tlvNonce = builder.tlvNonce;
        tlvAuthAuthToken = builder.tlvAuthAuthToken;
        tlvAccessToken = builder.tlvAccessToken;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        tlvCertificates = builder.tlvCertificates;
    }

    /**
     * Every part is passed here together and there are no setters, so a null argument is caught
     * only when build runs validate.
     */
    public static Builder newBuilder(TlvNonce tlvNonce, TlvAuthAuthToken tlvAuthAuthToken, TlvAccessToken tlvAccessToken, TlvDrkKeyHandle tlvDrkKeyHandle, List<TlvCertificate> tlvCertificates){
        return new Builder(tlvNonce, tlvAuthAuthToken, tlvAccessToken, tlvDrkKeyHandle, tlvCertificates);
    }

    public TlvFidoMakeRegisterExtensionCommand(byte[] encoded){
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // Parts are read by position, one getTlv call per element, so this order must match the
        // order of the putValue calls in encode.
        tlvNonce = new TlvNonce(decoder.getTlv());
        tlvAuthAuthToken = new TlvAuthAuthToken(decoder.getTlv());
        tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        tlvCertificates = new ArrayList<>();
        // Takes certificates while the next element carries tag 10509; if none follow, the list is
        // empty.
        while(decoder.isTag((short) 10509)){
            tlvCertificates.add(new TlvCertificate(decoder.getTlv()));
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthAuthToken.encode());
        encoder.putValue(tlvAccessToken.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());
        // Writes the certificates in list order; an empty list adds nothing after the key handle.
        for(TlvCertificate certificate : tlvCertificates){
            encoder.putValue(certificate.encode());
        }
        return encoder.encode();
    }

    @Override
    public void validate() {
        if(tlvNonce == null){
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();

        if(tlvAuthAuthToken == null){
            throw new IllegalArgumentException("tlvAuthAuthToken is null");
        }
        tlvAuthAuthToken.validate();

        if(tlvAccessToken == null){
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        tlvAccessToken.validate();

        if(tlvDrkKeyHandle == null){
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();

        if(tlvCertificates == null){
            throw new IllegalArgumentException("tlvCertificates is null");
        }
        for(TlvCertificate certificate : tlvCertificates){
            certificate.validate();
        }
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvAuthAuthToken getTlvAuthAuthToken() {
        return tlvAuthAuthToken;
    }

    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<TlvCertificate> getTlvCertificates() {
        return tlvCertificates;
    }

    /**
     * Fixed text keeps field values out of the string form.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    public static final class Builder {
        private final TlvNonce tlvNonce;
        private final TlvAuthAuthToken tlvAuthAuthToken;
        private final TlvAccessToken tlvAccessToken;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        private final List<TlvCertificate> tlvCertificates;

        private Builder(TlvNonce tlvNonce, TlvAuthAuthToken tlvAuthAuthToken, TlvAccessToken tlvAccessToken, TlvDrkKeyHandle tlvDrkKeyHandle, List<TlvCertificate> tlvCertificates){
            this.tlvNonce = tlvNonce;
            this.tlvAuthAuthToken = tlvAuthAuthToken;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            this.tlvCertificates = tlvCertificates;
        }

        /**
         * Validates before returning, so the caller gets either a complete command or an
         * exception.
         */
        public TlvFidoMakeRegisterExtensionCommand build(){
            TlvFidoMakeRegisterExtensionCommand tlvFidoMakeRegisterExtensionCommand = new TlvFidoMakeRegisterExtensionCommand(this);
            tlvFidoMakeRegisterExtensionCommand.validate();
            return tlvFidoMakeRegisterExtensionCommand;
        }
    }
}
