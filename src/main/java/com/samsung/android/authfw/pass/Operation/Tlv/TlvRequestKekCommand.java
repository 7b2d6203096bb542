/*
 * Bundles five nested TLV elements into one command element: tlvServerNonce,
 * tlvSaClientHashPassword, tlvDrkKeyHandle, tlvSaCertificate and tlvCaCertificate. encode writes
 * them in that order, the decoding constructor reads them back in the same order, and validate
 * checks each for null and then lets it check itself. Only Builder.build calls validate; a command
 * decoded from bytes is not checked unless validate is called on it.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvRequestKekCommand implements Tlv {
    private static final short sTag = 0x350F;
    private final TlvNonce tlvServerNonce;
    private final TlvSaClientHashPassword tlvSaClientHashPassword;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    /**
     * Both certificates share the TlvCertificate type, so in the encoding they are told apart only
     * by position: the first certificate element is the SA one and the second is the CA one.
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

    public TlvRequestKekCommand(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        // Successive getTlv calls are mapped to children purely by position, so these five lines
        // must match the order in encode. For example, swapping the two certificate lines would
        // silently exchange the SA and CA certificates.
        this.tlvServerNonce = new TlvNonce(tlvDecoder.getTlv());
        this.tlvSaClientHashPassword = new TlvSaClientHashPassword(tlvDecoder.getTlv());
        this.tlvDrkKeyHandle = new TlvDrkKeyHandle(tlvDecoder.getTlv());
        this.tlvSaCertificate = new TlvCertificate(tlvDecoder.getTlv());
        this.tlvCaCertificate = new TlvCertificate(tlvDecoder.getTlv());
    }

    /**
     * All five parts are required: none has a setter, and build throws if any is null.
     */
    public static Builder newBuilder(
            TlvNonce tlvServerNonce,
            TlvSaClientHashPassword tlvSaClientHashPassword,
            TlvDrkKeyHandle tlvDrkKeyHandle,
            TlvCertificate tlvSaCertificate,
            TlvCertificate tlvCaCertificate) {

        return new Builder(tlvServerNonce, tlvSaClientHashPassword,
                tlvDrkKeyHandle, tlvSaCertificate, tlvCaCertificate);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        // The order here defines the layout the decoding constructor expects: nonce, hash
        // password, key handle, SA certificate, CA certificate.
        tlvEncoder.putValue(this.tlvServerNonce.encode());
        tlvEncoder.putValue(this.tlvSaClientHashPassword.encode());
        tlvEncoder.putValue(this.tlvDrkKeyHandle.encode());
        tlvEncoder.putValue(this.tlvSaCertificate.encode());
        tlvEncoder.putValue(this.tlvCaCertificate.encode());

        return tlvEncoder.encode();
    }

    public TlvCertificate getTlvCaCertificate() {
        return this.tlvCaCertificate;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return this.tlvDrkKeyHandle;
    }

    public TlvCertificate getTlvSaCertificate() {
        return this.tlvSaCertificate;
    }

    public TlvSaClientHashPassword getTlvSaClientHashPassword() {
        return this.tlvSaClientHashPassword;
    }

    public TlvNonce getTlvServerNonce() {
        return this.tlvServerNonce;
    }

    public String toString() {
        return "hidden field";
    }

    /**
     * Checks run in field order and stop at the first failure, so a null nonce is reported even
     * when later parts are also missing.
     */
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

        private Builder(
                TlvNonce tlvServerNonce,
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
         * Validation here also covers the nested children, because each child's validate runs. A
         * command built this way can be encoded without further null checks.
         */
        public TlvRequestKekCommand build() {
            TlvRequestKekCommand tlvRequestKekCommand = new TlvRequestKekCommand(this);
            tlvRequestKekCommand.validate();
            return tlvRequestKekCommand;
        }
    }
}
