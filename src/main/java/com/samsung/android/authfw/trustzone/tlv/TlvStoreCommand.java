/*
 * Bundles the six inputs of a store request (a map key and value, an access token, a device key
 * handle, a nonce and an auth verify token) into one nested TLV element. Building checks each
 * child in turn, and decoding reads the children back in the fixed order that encode also uses.
 * The encoder and decoder in use are kept in fields so clear can wipe them along with the map key
 * and value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvStoreCommand implements Tlv {

    private static final short sTag = (short) 13605; /* 0x3525 */
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvNonce tlvAvtNonce;
    private final TlvAccessToken tlvDkAccessToken;
    private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
    private final TlvMapKey tlvMapKey;
    private final TlvMapValue tlvMapValue;
    /**
     * encoder is replaced by each encode call and decoder is set only by the byte-array
     * constructor; both are held so clear can reach them.
     */
    private TlvEncoder encoder;
    private TlvDecoder decoder;

    private TlvStoreCommand(Builder builder) {
        this.tlvMapKey = builder.tlvMapKey;
        this.tlvMapValue = builder.tlvMapValue;
        this.tlvDkAccessToken = builder.tlvDkAccessToken;
        this.tlvDeviceKeyKeyHandle = builder.tlvDeviceKeyKeyHandle;
        this.tlvAvtNonce = builder.tlvAvtNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
    }

    /**
     * Children are read with one decoder in the order map key, map value, access token, device key
     * handle, nonce, auth verify token. This must match the order in encode, or each child
     * constructor would receive another child's bytes. No validate call follows.
     */
    public TlvStoreCommand(byte[] input) {
        this.decoder = TlvDecoder.newDecoder(TlvStoreCommand.sTag, input);
        this.tlvMapKey = new TlvMapKey(this.decoder.getTlv());
        this.tlvMapValue = new TlvMapValue(this.decoder.getTlv());
        this.tlvDkAccessToken = new TlvAccessToken(this.decoder.getTlv());
        this.tlvDeviceKeyKeyHandle = new TlvDeviceKeyKeyHandle(this.decoder.getTlv());
        this.tlvAvtNonce = new TlvNonce(this.decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(this.decoder.getTlv());
    }

    public static Builder newBuilder(TlvMapKey tlvMapKey, TlvMapValue tlvMapValue, TlvAccessToken tlvDkAccessToken, TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
        return new Builder(tlvMapKey, tlvMapValue, tlvDkAccessToken, tlvDeviceKeyKeyHandle, tlvAvtNonce, tlvAuthVerifyToken);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void clear() {
        TlvMapKey tlvMapKey = this.tlvMapKey;
        if (tlvMapKey != null) {
            tlvMapKey.clear();
        }
        TlvMapValue tlvMapValue = this.tlvMapValue;
        if (tlvMapValue != null) {
            tlvMapValue.clear();
        }
        TlvEncoder tlvEncoder = this.encoder;
        if (tlvEncoder != null) {
            tlvEncoder.clear();
        }
        TlvDecoder tlvDecoder = this.decoder;
        if (tlvDecoder != null) {
            tlvDecoder.clear();
        }
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        // A new encoder replaces any earlier one, so clear reaches only the encoder of the latest
        // encode call.
        this.encoder = TlvEncoder.newEncoder(TlvStoreCommand.sTag);
        // Each child encodes itself and its bytes are appended as a nested value; every child must
        // be non-null here, which build guarantees through validate.
        this.encoder.putValue(this.tlvMapKey.encode());
        this.encoder.putValue(this.tlvMapValue.encode());
        this.encoder.putValue(this.tlvDkAccessToken.encode());
        this.encoder.putValue(this.tlvDeviceKeyKeyHandle.encode());
        this.encoder.putValue(this.tlvAvtNonce.encode());
        this.encoder.putValue(this.tlvAuthVerifyToken.encode());
        return this.encoder.encode();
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

    public TlvMapKey getTlvMapKey() {
        return this.tlvMapKey;
    }

    public TlvMapValue getTlvMapValue() {
        return this.tlvMapValue;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        // Checks run in field order and stop at the first failure, so the exception thrown reports
        // the first missing or invalid child.
        TlvMapKey tlvMapKey = this.tlvMapKey;
        if (tlvMapKey == null) {
            throw new IllegalArgumentException("tlvMapKey is null");
        }
        tlvMapKey.validate();
        TlvMapValue tlvMapValue = this.tlvMapValue;
        if (tlvMapValue == null) {
            throw new IllegalArgumentException("tlvMapValue is null");
        }
        tlvMapValue.validate();
        TlvAccessToken tlvAccessToken = this.tlvDkAccessToken;
        if (tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvDkAccessToken is null");
        }
        tlvAccessToken.validate();
        TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle = this.tlvDeviceKeyKeyHandle;
        if (tlvDeviceKeyKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyKeyHandle is null");
        }
        tlvDeviceKeyKeyHandle.validate();
        TlvNonce tlvNonce = this.tlvAvtNonce;
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvAvtNonce is null");
        }
        tlvNonce.validate();
        TlvAuthVerifyToken tlvAuthVerifyToken = this.tlvAuthVerifyToken;
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();
    }

    public static final class Builder {
        private final TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvNonce tlvAvtNonce;
        private final TlvAccessToken tlvDkAccessToken;
        private final TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;
        private final TlvMapKey tlvMapKey;
        private final TlvMapValue tlvMapValue;

        private Builder(TlvMapKey tlvMapKey, TlvMapValue tlvMapValue, TlvAccessToken tlvDkAccessToken, TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken) {
            this.tlvMapKey = tlvMapKey;
            this.tlvMapValue = tlvMapValue;
            this.tlvDkAccessToken = tlvDkAccessToken;
            this.tlvDeviceKeyKeyHandle = tlvDeviceKeyKeyHandle;
            this.tlvAvtNonce = tlvAvtNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
        }

        /**
         * Validation runs on the new command before it is returned, so a built command always has
         * all six children set.
         */
        public TlvStoreCommand build() {
            TlvStoreCommand command = new TlvStoreCommand(this);
            command.validate();
            return command;
        }
    }
}
