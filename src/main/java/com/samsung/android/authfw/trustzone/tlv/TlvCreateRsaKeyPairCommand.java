/*
 * Packs a request to create an RSA key pair as one tagged TLV element with five required nested
 * elements: two access tokens, a device key handle, a nonce and an auth verify token. Callers pass
 * all five to newBuilder, and build returns the command only after validate has checked each for
 * null and run its own validate. encode writes the five values in a fixed order, and the
 * byte-array constructor reads them back in that same order. That order is the only thing telling
 * the two access tokens apart on the wire.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCreateRsaKeyPairCommand implements Tlv {
    /**
     * Outer tag given to both the encoder and the decoder.
     */
    private static final short sTag = 13608;

    /**
     * Both tokens have the same type, so the compiler cannot catch a swap between them. Only the
     * field names and the positional order keep them apart.
     */
    private final TlvAccessToken        tlvRsaKeyAccessToken;
    private final TlvAccessToken        tlvDkAccessToken;
    private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
    private final TlvNonce              tlvAvtNonce;
    private final TlvAuthVerifyToken    tlvAuthVerifyToken;

    public static final class Builder {
        private final TlvAccessToken        tlvRsaKeyAccessToken;
        private final TlvAccessToken        tlvDkAccessToken;
        private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
        private final TlvNonce              tlvAvtNonce;
        private final TlvAuthVerifyToken    tlvAuthVerifyToken;

        /**
         * Argument order matches the wire order used by encode.
         */
        private Builder(TlvAccessToken        tlvRsaKeyAccessToken,
                        TlvAccessToken        tlvDkAccessToken,
                        TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle,
                        TlvNonce              tlvAvtNonce,
                        TlvAuthVerifyToken    tlvAuthVerifyToken) {
            this.tlvRsaKeyAccessToken = tlvRsaKeyAccessToken;
            this.tlvDkAccessToken = tlvDkAccessToken;
            this.tlvDeviceKeyKeyHandle = tlvDeviceKeyKeyHandle;
            this.tlvAvtNonce = tlvAvtNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        public TlvCreateRsaKeyPairCommand build() {
            TlvCreateRsaKeyPairCommand tlv = new TlvCreateRsaKeyPairCommand(this);
            tlv.validate();
            return tlv;
        }
    }

    private TlvCreateRsaKeyPairCommand(Builder builder) {
        tlvRsaKeyAccessToken = builder.tlvRsaKeyAccessToken;
        tlvDkAccessToken = builder.tlvDkAccessToken;
        tlvDeviceKeyKeyHandle = builder.tlvDeviceKeyKeyHandle;
        tlvAvtNonce = builder.tlvAvtNonce;
        tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    public TlvCreateRsaKeyPairCommand(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // The first nested element is the RSA key token and the second the device key token.
        // Reading them in another order would swap them without any error, since both parse as
        // TlvAccessToken.
        tlvRsaKeyAccessToken = new TlvAccessToken(decoder.getTlv());
        tlvDkAccessToken = new TlvAccessToken(decoder.getTlv());
        tlvDeviceKeyKeyHandle = new TlvDeviceKeyKeyHandle(decoder.getTlv());
        tlvAvtNonce = new TlvNonce(decoder.getTlv());
        tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
    }

    /**
     * Parameters are positional and two share a type, so callers must pass the RSA key token
     * first.
     */
    public static Builder newBuilder(TlvAccessToken        tlvRsaKeyAccessToken,
                                     TlvAccessToken        tlvDkAccessToken,
                                     TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle,
                                     TlvNonce              tlvAvtNonce,
                                     TlvAuthVerifyToken    tlvAuthVerifyToken) {
        return new Builder(tlvRsaKeyAccessToken,
                           tlvDkAccessToken,
                           tlvDeviceKeyKeyHandle,
                           tlvAvtNonce,
                           tlvAuthVerifyToken);
    }

    @Override
    public void validate() {
        // Each field is checked for null before its own validate runs, in the same order as
        // encoding. The first failure throws IllegalArgumentException and skips the remaining
        // checks.
        if (tlvRsaKeyAccessToken == null) {
            throw new IllegalArgumentException("tlvRsaKeyAccessToken is null");
        }
        tlvRsaKeyAccessToken.validate();
        if (tlvDkAccessToken == null) {
            throw new IllegalArgumentException("tlvDkAccessToken is null");
        }
        tlvDkAccessToken.validate();
        if (tlvDeviceKeyKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyKeyHandle is null");
        }
        tlvDeviceKeyKeyHandle.validate();
        if (tlvAvtNonce == null) {
            throw new IllegalArgumentException("tlvAvtNonce is null");
        }
        tlvAvtNonce.validate();
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();
    }

    @Override
    public byte[] encode() {
        // Encoding order must stay identical to the reading order in the byte-array constructor.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvRsaKeyAccessToken.encode());
        encoder.putValue(tlvDkAccessToken.encode());
        encoder.putValue(tlvDeviceKeyKeyHandle.encode());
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

    public TlvDeviceKeyKeyHandle getTlvDeviceKeyKeyHandle() {
        return tlvDeviceKeyKeyHandle;
    }

    public TlvAccessToken getTlvDkAccessToken() {
        return tlvDkAccessToken;
    }

    public TlvAccessToken getTlvRsaKeyAccessToken() {
        return tlvRsaKeyAccessToken;
    }

    @Override
    public String toString() {
        // Fixed text, so printing a command shows none of its tokens or the handle.
        return "hidden field";
    }
}
