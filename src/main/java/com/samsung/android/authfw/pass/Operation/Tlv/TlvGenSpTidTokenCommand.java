/*
 * Assembles the command for generating a token from eight required elements: a wrapped payload, a
 * nonce, an auth verify token, four strings and a key handle. The Builder takes all of them at
 * once, build validates the result, and encode writes them in a fixed order under the command's
 * outer tag. There is no decoding constructor, and only the auth verify token is exposed through a
 * getter.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGenSpTidTokenCommand implements Tlv {
    private static final short sTag = (short) 0x351F;
    private final TlvWrappedData tlvWrappedTidPayload;
    private final TlvNonce tlvAvtNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    /**
     * Four elements share the TlvTypeString type, so their distinct roles rest on position alone.
     */
    private final TlvTypeString tlvStringAudience;
    private final TlvTypeString tlvStringSpNonce;
    private final TlvTypeString tlvStringBase64EncPiHash;
    private final TlvTypeString tlvStringBase64EncDocInfoHash;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    private TlvGenSpTidTokenCommand(Builder builder) {
        tlvWrappedTidPayload = builder.tlvWrappedTidPayload;
        tlvAvtNonce = builder.tlvAvtNonce;
        tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        tlvStringAudience = builder.tlvStringAudience;
        tlvStringSpNonce = builder.tlvStringSpNonce;
        tlvStringBase64EncPiHash = builder.tlvStringBase64EncPiHash;
        tlvStringBase64EncDocInfoHash = builder.tlvStringBase64EncDocInfoHash;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    /**
     * The four TlvTypeString arguments are interchangeable to the compiler; swapping two still
     * builds and validates but places them in each other's slots in the encoding.
     */
    public static Builder newBuilder(TlvWrappedData tlvWrappedTidPayload, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken, TlvTypeString tlvStringAudience, TlvTypeString tlvStringSpNonce, TlvTypeString tlvStringBase64EncPiHash, TlvTypeString tlvStringBase64EncDocInfoHash, TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(tlvWrappedTidPayload, tlvAvtNonce, tlvAuthVerifyToken, tlvStringAudience, tlvStringSpNonce, tlvStringBase64EncPiHash, tlvStringBase64EncDocInfoHash, tlvDrkKeyHandle);
    }

    @Override
    public byte[] encode() {
        // The order of these writes defines the encoded layout; reordering them changes the bytes
        // produced.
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

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvWrappedTidPayload == null) {
            throw new IllegalArgumentException("tlvWrappedTidPayload is null");
        }
        tlvWrappedTidPayload.validate();
        if (tlvAvtNonce == null) {
            throw new IllegalArgumentException("tlvAvtNonce is null");
        }
        tlvAvtNonce.validate();
        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();
        if (tlvStringAudience == null) {
            throw new IllegalArgumentException("tlvStringAudience is null");
        }
        tlvStringAudience.validate();
        if (tlvStringSpNonce == null) {
            throw new IllegalArgumentException("tlvStringSpNonce is null");
        }
        tlvStringSpNonce.validate();
        if (tlvStringBase64EncPiHash == null) {
            throw new IllegalArgumentException("tlvStringBase64EncPiHash is null");
        }
        tlvStringBase64EncPiHash.validate();
        if (tlvStringBase64EncDocInfoHash == null) {
            throw new IllegalArgumentException("tlvStringBase64EncDocInfoHash is null");
        }
        tlvStringBase64EncDocInfoHash.validate();
        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();
    }

    public static final class Builder {
        private final TlvWrappedData tlvWrappedTidPayload;
        private final TlvNonce tlvAvtNonce;
        private final TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvTypeString tlvStringAudience;
        private final TlvTypeString tlvStringSpNonce;
        private final TlvTypeString tlvStringBase64EncPiHash;
        private final TlvTypeString tlvStringBase64EncDocInfoHash;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        /**
         * Stores references only; nothing is checked until build.
         */
        private Builder(TlvWrappedData tlvWrappedTidPayload, TlvNonce tlvAvtNonce, TlvAuthVerifyToken tlvAuthVerifyToken, TlvTypeString tlvStringAudience, TlvTypeString tlvStringSpNonce, TlvTypeString tlvStringBase64EncPiHash, TlvTypeString tlvStringBase64EncDocInfoHash, TlvDrkKeyHandle tlvDrkKeyHandle) {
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
         * Because validate runs here, a null argument given to newBuilder surfaces as
         * IllegalArgumentException from build rather than from newBuilder.
         */
        public TlvGenSpTidTokenCommand build() {
            TlvGenSpTidTokenCommand instance = new TlvGenSpTidTokenCommand(this);
            instance.validate();
            return instance;
        }
    }
}
