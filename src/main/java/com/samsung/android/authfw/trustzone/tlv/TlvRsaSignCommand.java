/*
 * Models the signing command as one tagged container of seven nested TLV elements: the data to
 * sign, an access token and wrapped private key for the RSA key, an access token and key handle
 * for the device key, a nonce, and an auth verify token. Incoming bytes are parsed by the
 * byte-array constructor. Outgoing commands are assembled through newBuilder and Builder.build,
 * which runs validate before handing the object out. encode writes the children in the same fixed
 * order that the parsing constructor reads them, so those two methods must change together.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRsaSignCommand implements Tlv {
    // tag
    private static final short sTag = 13609;

    /**
     * Fields are declared in a different order from the wire order; the order that matters is the
     * one used by the byte-array constructor and by encode.
     */
    private final TlvPlainData tlvPlainData;
    private final TlvAccessToken tlvDkAccessToken;
    private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
    private final TlvAccessToken tlvRsaKeyAccessToken;
    private final TlvWrappedPrivateKey tlvRsaKeyPairHandle;

    private final TlvNonce tlvAvtNonce;

    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    /**
     * This constructor does not call validate, so a parsed command has not had its null and child
     * checks run unless the caller invokes validate.
     */
    public TlvRsaSignCommand(byte[] command) {
        // Each getTlv call consumes the next nested element, so the reading order below must match
        // encode exactly; swapping two lines would hand one element's bytes to the wrong child
        // type.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, command);

        tlvPlainData = new TlvPlainData(decoder.getTlv());
        tlvRsaKeyAccessToken = new TlvAccessToken(decoder.getTlv());
        tlvRsaKeyPairHandle = new TlvWrappedPrivateKey(decoder.getTlv());
        tlvDkAccessToken = new TlvAccessToken(decoder.getTlv());
        tlvDeviceKeyKeyHandle = new TlvDeviceKeyKeyHandle(decoder.getTlv());
        tlvAvtNonce = new TlvNonce(decoder.getTlv());
        tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());

    }

    /**
     * Copies the builder's references without any checks; it is reached only through
     * Builder.build, which validates straight afterwards.
     */
    private TlvRsaSignCommand(Builder builder) {

        this.tlvPlainData = builder.tlvPlainData;
        this.tlvRsaKeyAccessToken = builder.tlvRsaKeyAccessToken;
        this.tlvRsaKeyPairHandle = builder.tlvRsaKeyPairHandle;
        this.tlvDkAccessToken = builder.tlvDkAccessToken;
        this.tlvDeviceKeyKeyHandle = builder.tlvDeviceKeyKeyHandle;
        this.tlvAvtNonce = builder.tlvAvtNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    /**
     * All seven parts are required up front; nulls are accepted here and rejected only when build
     * calls validate.
     */
    public static Builder newBuilder(TlvPlainData tlvPlainData,
                                     TlvAccessToken tlvRsaKeyAccessToken,
                                     TlvWrappedPrivateKey tlvRsaKeyPairHandle,
                                     TlvAccessToken tlvDkAccessToken,
                                     TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle,
                                     TlvNonce tlvAvtNonce,
                                     TlvAuthVerifyToken tlvAuthVerifyToken) {

        return new Builder(tlvPlainData,
                tlvRsaKeyAccessToken,
                tlvRsaKeyPairHandle,
                tlvDkAccessToken,
                tlvDeviceKeyKeyHandle,
                tlvAvtNonce,
                tlvAuthVerifyToken);
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    public TlvAccessToken getTlvDkAccessToken() {
        return tlvDkAccessToken;
    }

    public TlvDeviceKeyKeyHandle getTlvDeviceKeyKeyHandle() {
        return tlvDeviceKeyKeyHandle;
    }

    public TlvAccessToken getTlvRsaKeyAccessToken() {
        return tlvRsaKeyAccessToken;
    }

    public TlvWrappedPrivateKey getTlvRsaKeyPairHandle() {
        return tlvRsaKeyPairHandle;
    }

    public TlvNonce getTlvAvtNonce() {
        return tlvAvtNonce;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    @Override
    public byte[] encode() {
        // Each child is encoded to its own tagged bytes and appended in turn, so the result is
        // sTag wrapping seven complete nested elements back to back.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvPlainData.encode());
        encoder.putValue(tlvRsaKeyAccessToken.encode());
        encoder.putValue(tlvRsaKeyPairHandle.encode());
        encoder.putValue(tlvDkAccessToken.encode());
        encoder.putValue(tlvDeviceKeyKeyHandle.encode());
        encoder.putValue(tlvAvtNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());

        return encoder.encode();
    }

    @Override
    public String toString() {
        // Constant text keeps tokens, key material and plain data out of any string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in encoding order and stop at the first failure, so the exception names only
        // the earliest null part; each child's own validate runs only after its null check passes.
        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();

        if (tlvRsaKeyAccessToken == null) {
            throw new IllegalArgumentException("tlvRsaKeyAccessToken is null");
        }
        tlvRsaKeyAccessToken.validate();

        if (tlvRsaKeyPairHandle == null) {
            throw new IllegalArgumentException("tlvRsaKeyPairHandle is null");
        }
        tlvRsaKeyPairHandle.validate();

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

    public static final class Builder {
        private final TlvPlainData tlvPlainData;
        private final TlvAccessToken tlvRsaKeyAccessToken;
        private final TlvWrappedPrivateKey tlvRsaKeyPairHandle;
        private final TlvAccessToken tlvDkAccessToken;
        private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
        private final TlvNonce tlvAvtNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvPlainData tlvPlainData,
                        TlvAccessToken tlvRsaKeyAccessToken,
                        TlvWrappedPrivateKey tlvRsaKeyPairHandle,
                        TlvAccessToken tlvDkAccessToken,
                        TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle,
                        TlvNonce tlvAvtNonce,
                        TlvAuthVerifyToken tlvAuthVerifyToken) {

            this.tlvPlainData = tlvPlainData;
            this.tlvRsaKeyAccessToken = tlvRsaKeyAccessToken;
            this.tlvRsaKeyPairHandle = tlvRsaKeyPairHandle;
            this.tlvDkAccessToken = tlvDkAccessToken;
            this.tlvDeviceKeyKeyHandle = tlvDeviceKeyKeyHandle;
            this.tlvAvtNonce = tlvAvtNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        /**
         * Because validation happens here, a command from the builder is ready to encode; an
         * IllegalArgumentException reaches the caller if any part is null or fails its own check.
         */
        public TlvRsaSignCommand build() {
            TlvRsaSignCommand object = new TlvRsaSignCommand(this);
            object.validate();

            return object;
        }
    }
}
