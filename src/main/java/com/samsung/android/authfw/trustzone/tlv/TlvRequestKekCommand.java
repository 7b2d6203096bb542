/*
 * Holds a KEK request command under tag 0x350F made of five mandatory elements: a TlvNonce, a
 * TlvSaClientHashPassword, a TlvDrkKeyHandle and two TlvCertificate elements. Instances come
 * either from newBuilder and build(), which validates, or from the byte-array constructor, which
 * reads the five elements in sequence without validating. encode() writes them in the same
 * sequence, so the field order must stay identical in both methods.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRequestKekCommand implements Tlv {
    private static final short sTag = 0x350F;
    private final TlvNonce tlvServerNonce;
    private final TlvSaClientHashPassword tlvSaClientHashPassword;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    /**
     * Both certificates share the TlvCertificate type and are told apart only by position: the
     * first one read or written is tlvSaCertificate, the second tlvCaCertificate.
     */
    private final TlvCertificate tlvSaCertificate;
    private final TlvCertificate tlvCaCertificate;

    private TlvRequestKekCommand(Builder builder) {
        this.tlvServerNonce = builder.tlvServerNonce;
        this.tlvSaClientHashPassword = builder.tlvSaClientHashPassword;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvSaCertificate = builder.tlvSaCertificate;
        this.tlvCaCertificate = builder.tlvCaCertificate;
    }

    /**
     * There is no optional element and no tag check: each getTlv() result goes to the next field
     * by position, so a message with the two certificates swapped would parse with their roles
     * swapped.
     */
    public TlvRequestKekCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvServerNonce = new TlvNonce(decoder.getTlv());
        this.tlvSaClientHashPassword = new TlvSaClientHashPassword(decoder.getTlv());
        this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        this.tlvSaCertificate = new TlvCertificate(decoder.getTlv());
        this.tlvCaCertificate = new TlvCertificate(decoder.getTlv());
    }

    public static Builder newBuilder(TlvNonce tlvServerNonce,
                                     TlvSaClientHashPassword tlvSaClientHashPassword,
                                     TlvDrkKeyHandle tlvDrkKeyHandle,
                                     TlvCertificate tlvSaCertificate,
                                     TlvCertificate tlvCaCertificate) {
        return new Builder(tlvServerNonce, tlvSaClientHashPassword, tlvDrkKeyHandle, tlvSaCertificate, tlvCaCertificate);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvServerNonce.encode());
        encoder.putValue(this.tlvSaClientHashPassword.encode());
        encoder.putValue(this.tlvDrkKeyHandle.encode());
        encoder.putValue(this.tlvSaCertificate.encode());
        encoder.putValue(this.tlvCaCertificate.encode());
        return encoder.encode();
    }

    public TlvCertificate getTlvCaCertificate() {
        return tlvCaCertificate;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvCertificate getTlvSaCertificate() {
        return tlvSaCertificate;
    }

    public TlvSaClientHashPassword getTlvSaClientHashPassword() {
        return tlvSaClientHashPassword;
    }

    public TlvNonce getTlvServerNonce() {
        return tlvServerNonce;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvServerNonce == null) {
            throw new IllegalArgumentException("tlvServerNonce is null");
        }
        this.tlvServerNonce.validate();

        if (this.tlvSaClientHashPassword == null) {
            throw new IllegalArgumentException("tlvSaClientHashPassword is null");
        }
        this.tlvSaClientHashPassword.validate();

        if (this.tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        this.tlvDrkKeyHandle.validate();

        if (this.tlvSaCertificate == null) {
            throw new IllegalArgumentException("tlvTuitlvSaCertificateState is null");
        }
        this.tlvSaCertificate.validate();

        if (this.tlvCaCertificate == null) {
            throw new IllegalArgumentException("tlvTuitlvCaCertificateState is null");
        }
        this.tlvCaCertificate.validate();
    }

    public static final class Builder {
        private final TlvNonce tlvServerNonce;
        private final TlvSaClientHashPassword tlvSaClientHashPassword;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        private final TlvCertificate tlvSaCertificate;
        private final TlvCertificate tlvCaCertificate;

        /**
         * Private, so newBuilder is the only way to obtain a Builder; all five fields are final
         * and there are no setters.
         */
        private Builder(TlvNonce tlvServerNonce,
                TlvSaClientHashPassword tlvSaClientHashPassword,
                TlvDrkKeyHandle tlvDrkKeyHandle,
                TlvCertificate tlvSaCertificate,
                TlvCertificate tlvCaCertificate) {
            this.tlvServerNonce = tlvServerNonce;
            this.tlvSaClientHashPassword = tlvSaClientHashPassword;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            this.tlvSaCertificate = tlvSaCertificate;
            this.tlvCaCertificate = tlvCaCertificate;
        }

        /**
         * Runs validate() so that a builder holding a null argument fails here instead of in
         * encode().
         */
        public TlvRequestKekCommand build() {
            TlvRequestKekCommand object = new TlvRequestKekCommand(this);
            object.validate();
            return object;
        }
    }
}
