/*
 * Builds the command tagged 0x3524 from a token string and two certificates, a server certificate
 * and a service root, and encodes them as three nested TLVs in that order. Instances are made only
 * through newBuilder(...).build(), which runs validate() so that all three parts are non-null and
 * individually valid before encode() is called. The fields are set once from the builder and are
 * read only by validate() and encode().
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyArchTidTokenCommand implements Tlv
{
    private static final short sTag = (short) 0x3524;

    private final TlvTypeString tlvStrTidToken;
    private final TlvCertificate tlvCertServer;
    private final TlvCertificate tlvCertServiceRoot;

    private TlvVerifyArchTidTokenCommand(Builder builder)
    {
        this.tlvStrTidToken  = builder.tlvStrTidToken;
        this.tlvCertServer      = builder.tlvCertServer;
        this.tlvCertServiceRoot = builder.tlvCertServiceRoot;
    }

    /**
     * Argument order matters: both certificates share the TlvCertificate type, so swapping them
     * compiles and validates but encodes them in swapped positions.
     */
    public static Builder newBuilder(TlvTypeString tlvStrTidToken, TlvCertificate tlvCertServer, TlvCertificate tlvCertServiceRoot)
    {
        return new Builder(tlvStrTidToken, tlvCertServer, tlvCertServiceRoot);
    }

    public static final class Builder
    {
        private final TlvTypeString tlvStrTidToken;
        private final TlvCertificate tlvCertServer;
        private final TlvCertificate tlvCertServiceRoot;

        private Builder(TlvTypeString tlvStrTidToken, TlvCertificate tlvCertServer, TlvCertificate tlvCertServiceRoot)
        {
            this.tlvStrTidToken = tlvStrTidToken;
            this.tlvCertServer = tlvCertServer;
            this.tlvCertServiceRoot = tlvCertServiceRoot;
        }

        public TlvVerifyArchTidTokenCommand build()
        {
            TlvVerifyArchTidTokenCommand tlvVerifyArchTidTokenCommand = new TlvVerifyArchTidTokenCommand(this);
            tlvVerifyArchTidTokenCommand.validate();
            return tlvVerifyArchTidTokenCommand;
        }
    }

    /**
     * Fails on the first null part, checking the token, then the server certificate, then the root
     * certificate. Any non-null part is passed on to its own validate() before the next one is
     * checked.
     */
    @Override
    public void validate()
    {
        if (tlvStrTidToken == null) {
            throw new IllegalArgumentException("tlvStrTidToken is null");
        }
        tlvStrTidToken.validate();

        if (tlvCertServer == null) {
            throw new IllegalArgumentException("tlvCertServer is null");
        }
        tlvCertServer.validate();

        if (tlvCertServiceRoot == null) {
            throw new IllegalArgumentException("tlvCertServiceRoot is null");
        }
        tlvCertServiceRoot.validate();
    }

    /**
     * The order of the putValue calls sets the wire layout: token first, then server certificate,
     * then root certificate.
     */
    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        byte[] tlvEnc = tlvStrTidToken.encode();
        encoder.putValue(tlvEnc);

        tlvEnc = tlvCertServer.encode();
        encoder.putValue(tlvEnc);

        tlvEnc = tlvCertServiceRoot.encode();
        encoder.putValue(tlvEnc);

        return encoder.encode();
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }
}
