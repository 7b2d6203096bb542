/*
 * Builds a request for the trusted application as one tagged TLV whose value holds eight nested
 * TLVs: a wrapped payload, a nonce, an auth verify token, four string TLVs and a key handle.
 * Callers pass all eight parts to newBuilder, and build() copies them into an immutable command
 * and runs validate(). A built instance therefore has no null part, and each part has passed its
 * own check. encode() then writes the parts under sTag in a fixed order.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * TA Command for TlvGenSpTidTokenCommand
 *
 */
public class TlvGenSpTidTokenCommand implements Tlv {
    private final TlvWrappedData tlvWrappedTidPayload;
    private final TlvNonce tlvAvtNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvTypeString tlvStringAudience;
    private final TlvTypeString tlvStringSpNonce;
    private final TlvTypeString tlvStringBase64EncPiHash;
    private final TlvTypeString tlvStringBase64EncDocInfoHash;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    /**
     * Outer tag passed to TlvEncoder.newEncoder, so it wraps all eight nested values in every
     * encoded command.
     */
    private static final short sTag = 13599;

    /**
     * Private, so instances come only through Builder.build(), which validates right after this
     * copy.
     */
    private TlvGenSpTidTokenCommand(Builder builder) {
        this.tlvWrappedTidPayload = builder.tlvWrappedTidPayload;
        this.tlvAvtNonce = builder.tlvAvtNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        this.tlvStringAudience = builder.tlvStringAudience;
        this.tlvStringSpNonce = builder.tlvStringSpNonce;
        this.tlvStringBase64EncPiHash = builder.tlvStringBase64EncPiHash;
        this.tlvStringBase64EncDocInfoHash = builder.tlvStringBase64EncDocInfoHash;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    /**
     * Each part's encode() gives its own complete TLV bytes, and putValue appends them inside the
     * outer value, so swapping two lines changes the byte layout even though every part is still
     * present. On an instance from build() no field is null, so none of these calls meets a null
     * reference.
     */
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvWrappedTidPayload.encode());
        tlvEncoder.putValue(tlvAvtNonce.encode());
        tlvEncoder.putValue(tlvAuthVerifyToken.encode());
        tlvEncoder.putValue(tlvStringAudience.encode());
        tlvEncoder.putValue(tlvStringSpNonce.encode());
        tlvEncoder.putValue(tlvStringBase64EncPiHash.encode());
        tlvEncoder.putValue(tlvStringBase64EncDocInfoHash.encode());
        tlvEncoder.putValue(tlvDrkKeyHandle.encode());
        return tlvEncoder.encode();
    }

    /**
     * Takes every part at once, so no part can be left unset; nulls are still accepted here and
     * are rejected only later, by build().
     */
    public static Builder newBuilder(
            TlvWrappedData tlvWrappedTidPayload,
            TlvNonce tlvAvtNonce,
            TlvAuthVerifyToken tlvAuthVerifyToken,
            TlvTypeString tlvStringAudience,
            TlvTypeString tlvStringSpNonce,
            TlvTypeString tlvStringBase64EncPiHash,
            TlvTypeString tlvStringBase64EncDocInfoHash,
            TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(
                tlvWrappedTidPayload,
                tlvAvtNonce,
                tlvAuthVerifyToken,
                tlvStringAudience,
                tlvStringSpNonce,
                tlvStringBase64EncPiHash,
                tlvStringBase64EncDocInfoHash,
                tlvDrkKeyHandle);
    }

    /**
     * Has only final fields and no setters, so each build() call makes a new validated command
     * over the same part objects.
     */
    public static final class Builder {
        private final TlvWrappedData tlvWrappedTidPayload;
        private final TlvNonce tlvAvtNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvTypeString tlvStringAudience;
        private final TlvTypeString tlvStringSpNonce;
        private final TlvTypeString tlvStringBase64EncPiHash;
        private final TlvTypeString tlvStringBase64EncDocInfoHash;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        private Builder(
                TlvWrappedData tlvWrappedTidPayload,
                TlvNonce tlvAvtNonce,
                TlvAuthVerifyToken tlvAuthVerifyToken,
                TlvTypeString tlvStringAudience,
                TlvTypeString tlvStringSpNonce,
                TlvTypeString tlvStringBase64EncPiHash,
                TlvTypeString tlvStringBase64EncDocInfoHash,
                TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvWrappedTidPayload = tlvWrappedTidPayload;
            this.tlvAvtNonce = tlvAvtNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvStringAudience = tlvStringAudience;
            this.tlvStringSpNonce = tlvStringSpNonce;
            this.tlvStringBase64EncPiHash = tlvStringBase64EncPiHash;
            this.tlvStringBase64EncDocInfoHash = tlvStringBase64EncDocInfoHash;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        /**
         * validate() runs before the instance is returned, so an IllegalArgumentException from a
         * null or invalid part reaches the caller instead of an unchecked command.
         */
        public TlvGenSpTidTokenCommand build() {
            TlvGenSpTidTokenCommand instance = new TlvGenSpTidTokenCommand(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Public getter method
     */
    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return this.tlvAuthVerifyToken;
    }

    /**
     * Checks parts in encode order and stops at the first problem. A null part throws
     * IllegalArgumentException naming the field, while a non-null part runs its own validate(),
     * and any failure from that passes through unchanged. For example, if both the nonce and the
     * audience string are null, only "tlvAvtNonce is null" is reported.
     */
    public void validate() {
        if (tlvWrappedTidPayload == null) {
            throw new IllegalArgumentException("tlvWrappedTidPayload is null");
        } else {
            tlvWrappedTidPayload.validate();
        }
        if (tlvAvtNonce == null) {
            throw new IllegalArgumentException("tlvAvtNonce is null");
        } else {
            tlvAvtNonce.validate();
        }
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        } else {
            tlvAuthVerifyToken.validate();
        }
        if (tlvStringAudience == null) {
            throw new IllegalArgumentException("tlvStringAudience is null");
        } else {
            tlvStringAudience.validate();
        }
        if (tlvStringSpNonce == null) {
            throw new IllegalArgumentException("tlvStringSpNonce is null");
        } else {
            tlvStringSpNonce.validate();
        }
        if (tlvStringBase64EncPiHash == null) {
            throw new IllegalArgumentException("tlvStringBase64EncPiHash is null");
        } else {
            tlvStringBase64EncPiHash.validate();
        }
        if (tlvStringBase64EncDocInfoHash == null) {
            throw new IllegalArgumentException("tlvStringBase64EncDocInfoHash is null");
        } else {
            tlvStringBase64EncDocInfoHash.validate();
        }
        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        } else {
            tlvDrkKeyHandle.validate();
        }

    }

    @Override
    public String toString() {
        // Returns fixed text so that string conversion, such as logging, never shows any part of
        // the command.
        return "hidden field";
    }
}
