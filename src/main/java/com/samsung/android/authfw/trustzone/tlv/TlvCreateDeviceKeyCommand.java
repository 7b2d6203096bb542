/*
 * Packs a request to create a device key into one tagged TLV element made of three required nested
 * elements: an access token, a nonce and an auth verify token. The builder takes all three at
 * once, and build rejects the result through validate if any is null or fails its own check. The
 * byte-array constructor reads them back in the order encode writes them.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCreateDeviceKeyCommand implements Tlv {
    /**
     * Outer tag shared by encode and the decoding constructor.
     */
    private static final short sTag = 13607;

    private final TlvAccessToken     tlvDkAccessToken;
    private final TlvNonce           tlvAvtNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    public static final class Builder {
        private final TlvAccessToken     tlvDkAccessToken;
        private final TlvNonce           tlvAvtNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        /**
         * No setters: every field is fixed here, and build is the only way to turn the builder
         * into a command.
         */
        private Builder(TlvAccessToken tlvDkAccessToken,
                        TlvNonce       tlvAvtNonce,
                        TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvDkAccessToken = tlvDkAccessToken;
            this.tlvAvtNonce = tlvAvtNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        public TlvCreateDeviceKeyCommand build() {
            TlvCreateDeviceKeyCommand tlv = new TlvCreateDeviceKeyCommand(this);
            tlv.validate();
            return tlv;
        }
    }

    private TlvCreateDeviceKeyCommand(Builder builder) {
        tlvDkAccessToken = builder.tlvDkAccessToken;
        tlvAvtNonce = builder.tlvAvtNonce;
        tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    public TlvCreateDeviceKeyCommand(byte[] encoded) {
        // Three getTlv calls in a row take the nested elements in write order: token, nonce, auth
        // verify token. This constructor does not call validate itself.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        tlvDkAccessToken = new TlvAccessToken(decoder.getTlv());
        tlvAvtNonce = new TlvNonce(decoder.getTlv());
        tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
    }

    public static Builder newBuilder(TlvAccessToken tlvDkAccessToken, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvDkAccessToken, tlvAvtNonce, tlvAuthVerifyToken);
    }

    @Override
    public void validate() {
        // Checks run in the order token, auth verify token, nonce, which differs from the wire
        // order. The first null found decides the exception message.
        if (tlvDkAccessToken == null) {
            throw new IllegalArgumentException("tlvDkAccessToken is null");
        }
        tlvDkAccessToken.validate();
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();
        if (tlvAvtNonce == null) {
            throw new IllegalArgumentException("tlvAvtNonce is null");
        }
        tlvAvtNonce.validate();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvDkAccessToken.encode());
        encoder.putValue(tlvAvtNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());
        return encoder.encode();
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    public TlvNonce getTlvAvtNonce() {
        return tlvAvtNonce;
    }

    public TlvAccessToken getTlvDkAccessToken() {
        return tlvDkAccessToken;
    }

    @Override
    public String toString() {
        // Fixed text, so printing a command shows none of its tokens.
        return "hidden field";
    }
}
