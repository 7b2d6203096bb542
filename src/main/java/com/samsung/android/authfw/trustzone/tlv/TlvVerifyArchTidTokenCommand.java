/*
 * Assembles a command element that nests three child elements: a string token and two
 * certificates. Each child is encoded by its own encode call and appended in a fixed order as this
 * element's value. It is created only through the builder, which checks that all three children
 * are present and individually valid. There is no constructor from bytes, so the class only
 * produces encodings.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVerifyArchTidTokenCommand implements Tlv {
    private static final short sTag = 13604;

    private final TlvTypeString tlvStrTidToken;
    private final TlvCertificate tlvCertServer;
    private final TlvCertificate tlvCertServiceRoot;

    private TlvVerifyArchTidTokenCommand(Builder builder) {
        tlvStrTidToken = builder.tlvStrTidToken;
        tlvCertServer = builder.tlvCertServer;
        tlvCertServiceRoot = builder.tlvCertServiceRoot;
    }

    public static Builder newBuilder(TlvTypeString tlvStrTidToken,
            TlvCertificate tlvCertServer, TlvCertificate tlvCertServiceRoot) {
        return new Builder(tlvStrTidToken, tlvCertServer, tlvCertServiceRoot);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStrTidToken.encode());
        encoder.putValue(tlvCertServer.encode());
        encoder.putValue(tlvCertServiceRoot.encode());
        return encoder.encode();
    }

    @Override
    public void validate() {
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

    public static final class Builder {
        private final TlvTypeString tlvStrTidToken;
        private final TlvCertificate tlvCertServer;
        private final TlvCertificate tlvCertServiceRoot;

        private Builder(TlvTypeString tlvStrTidToken, TlvCertificate tlvCertServer,
                TlvCertificate tlvCertServiceRoot) {
            this.tlvStrTidToken = tlvStrTidToken;
            this.tlvCertServer = tlvCertServer;
            this.tlvCertServiceRoot = tlvCertServiceRoot;
        }

        public TlvVerifyArchTidTokenCommand build() {
            final TlvVerifyArchTidTokenCommand obj = new TlvVerifyArchTidTokenCommand(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
