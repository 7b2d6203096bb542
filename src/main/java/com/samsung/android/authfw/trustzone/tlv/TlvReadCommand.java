/*
 * Carries six child TLVs, all required, inside an outer TLV using tag sTag: a map key, encrypted
 * data, an access token, a device key handle, a nonce and an auth verify token. The byte-array
 * constructor reads them with TlvDecoder in exactly the order encode() writes them, so both must
 * change together if a child is added or moved. Builder takes all six up front, and build() runs
 * validate(). validate() throws IllegalArgumentException at the first null child and otherwise
 * validates each child in turn.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvReadCommand implements Tlv {
    /**
     * Outer tag passed to both TlvDecoder.newDecoder and TlvEncoder.newEncoder.
     */
    private static final short sTag = (short)13606;
    private final TlvMapKey tlvMapKey;
    private final TlvEncryptedData tlvEncryptedData;
    private final TlvAccessToken tlvDkAccessToken;
    private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
    private final TlvNonce tlvAvtNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;

    private TlvReadCommand(Builder builder) {
        this.tlvMapKey = builder.tlvMapKey;
        this.tlvEncryptedData = builder.tlvEncryptedData;
        this.tlvDkAccessToken = builder.tlvDkAccessToken;
        this.tlvDeviceKeyKeyHandle = builder.tlvDeviceKeyKeyHandle;
        this.tlvAvtNonce = builder.tlvAvtNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    /**
     * Reads the children by position, map key first and auth verify token last, and does not call
     * validate(), so a decoded command is not checked here.
     */
    public TlvReadCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvMapKey = new TlvMapKey(decoder.getTlv());
        this.tlvEncryptedData = new TlvEncryptedData(decoder.getTlv());
        this.tlvDkAccessToken = new TlvAccessToken(decoder.getTlv());
        this.tlvDeviceKeyKeyHandle = new TlvDeviceKeyKeyHandle(decoder.getTlv());
        this.tlvAvtNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
    }

    /**
     * The first parameter is named tlvAccessToken but holds the map key and ends up in tlvMapKey,
     * not in tlvDkAccessToken.
     */
    public static Builder newBuilder(TlvMapKey tlvAccessToken, TlvEncryptedData tlvEncryptedData, TlvAccessToken tlvDkAccessToken, TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvAccessToken, tlvEncryptedData, tlvDkAccessToken, tlvDeviceKeyKeyHandle, tlvAvtNonce, tlvAuthVerifyToken);
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return this.tlvAuthVerifyToken;
    }

    public TlvNonce getTlvAvtNonce() {
        return this.tlvAvtNonce;
    }

    public TlvDeviceKeyKeyHandle getTlvDeviceKeyKeyHandle() {
        return this.tlvDeviceKeyKeyHandle;
    }

    public TlvAccessToken getTlvDkAccessToken() {
        return this.tlvDkAccessToken;
    }

    public TlvEncryptedData getTlvEncryptedData() {
        return this.tlvEncryptedData;
    }

    public TlvMapKey getTlvMapKey() {
        return this.tlvMapKey;
    }

    /**
     * Fixed text keeps the token, nonce, key handle and encrypted data out of toString() output.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Child order here must match the byte-array constructor, which reads them back by position.
     */
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvMapKey.encode());
        encoder.putValue(this.tlvEncryptedData.encode());
        encoder.putValue(this.tlvDkAccessToken.encode());
        encoder.putValue(this.tlvDeviceKeyKeyHandle.encode());
        encoder.putValue(this.tlvAvtNonce.encode());
        encoder.putValue(this.tlvAuthVerifyToken.encode());
        return encoder.encode();
    }

    /**
     * Any null child is rejected, and non-null children are validated in turn as they are reached,
     * so the first failing child decides which exception is thrown.
     */
    @Override
    public void validate() {
        // The message for this map key check reads "tlvAccessToken is null", so that text points
        // here rather than at tlvDkAccessToken.
        if (this.tlvMapKey == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        } else {
            this.tlvMapKey.validate();
            if (this.tlvEncryptedData == null) {
                throw new IllegalArgumentException("tlvEncryptedData is null");
            } else {
                this.tlvEncryptedData.validate();
                if (this.tlvDkAccessToken == null) {
                    throw new IllegalArgumentException("tlvDkAccessToken is null");
                } else {
                    this.tlvDkAccessToken.validate();
                    if (this.tlvDeviceKeyKeyHandle == null) {
                        throw new IllegalArgumentException("tlvDeviceKeyKeyHandle is null");
                    } else {
                        this.tlvDeviceKeyKeyHandle.validate();
                        // The auth verify token is checked before the nonce, the reverse of their
                        // encoding order, so when both are null the auth verify token message is
                        // the one thrown.
                        if (this.tlvAuthVerifyToken == null) {
                            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
                        } else {
                            this.tlvAuthVerifyToken.validate();
                            if (this.tlvAvtNonce == null) {
                                throw new IllegalArgumentException("tlvAvtNonce is null");
                            } else {
                                this.tlvAvtNonce.validate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All six children are final and there are no setters, so every child must be supplied through
     * newBuilder.
     */
    public static final class Builder {
        private final TlvMapKey tlvMapKey;
        private final TlvEncryptedData tlvEncryptedData;
        private final TlvAccessToken tlvDkAccessToken;
        private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
        private final TlvNonce tlvAvtNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;

        private Builder(TlvMapKey tlvAccessToken, TlvEncryptedData tlvEncryptedData, TlvAccessToken tlvDkAccessToken, TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvMapKey = tlvAccessToken;
            this.tlvEncryptedData = tlvEncryptedData;
            this.tlvDkAccessToken = tlvDkAccessToken;
            this.tlvDeviceKeyKeyHandle = tlvDeviceKeyKeyHandle;
            this.tlvAvtNonce = tlvAvtNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        /**
         * Only validated commands leave build(), unlike commands decoded from bytes.
         */
        public TlvReadCommand build() {
            TlvReadCommand tlvReadCommand = new TlvReadCommand(this);
            tlvReadCommand.validate();
            return tlvReadCommand;
        }
    }
}
