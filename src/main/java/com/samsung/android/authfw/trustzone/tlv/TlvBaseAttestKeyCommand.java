/*
 * Models the attest-key command as one TLV under tag 0x350C that nests six child TLVs: a nonce, an
 * auth-verify token, an access token, a DRK key handle, a second (service) nonce and a public-key
 * algorithm. An instance comes from one of two places. The Builder's build() runs validate()
 * before returning. The byte[] constructor decodes the children in the same fixed order that
 * encode() writes them, and it does not validate. encode() and the decoding constructor must stay
 * in step, because each child is taken from the next position in the nested stream.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * AttestKey Command
 */
public class TlvBaseAttestKeyCommand implements Tlv {
    /**
     * Outer tag that encode() writes and the decoding constructor expects; the matching response
     * class in this package uses 0x370C.
     */
    private static final short sTag = (short) 0x350C;

    private final TlvNonce tlvNonce;
    private TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvAccessToken tlvAccessToken;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    private final TlvNonce tlvSvcNonce;
    private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;

    /**
     * Copies the builder's references as they stand and checks nothing; build() is the caller and
     * runs validate() right after.
     */
    private TlvBaseAttestKeyCommand(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvSvcNonce = builder.tlvSvcNonce;
        this.tlvPublicKeyAlgorithm = builder.tlvPublicKeyAlgorithm;
    }

    public TlvBaseAttestKeyCommand(byte[] encoded) {
        // Each getTlv() call takes the next nested element, so the six assignments below must keep
        // the order that encode() uses. TlvNonce is read twice, first as the nonce and fifth as
        // the service nonce, so swapping those two lines would swap the values silently.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        this.tlvSvcNonce = new TlvNonce(decoder.getTlv());
        this.tlvPublicKeyAlgorithm = new TlvPublicKeyAlgorithm(decoder.getTlv());
    }

    /**
     * All six children are fixed here and none can be changed later; nothing is checked until
     * Builder.build() calls validate().
     */
    public static Builder newBuilder(TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken, TlvAccessToken tlvAccessToken, TlvDrkKeyHandle tlvDrkKeyHandle, TlvNonce tlvSvcNonce, TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm) {
        return new Builder(tlvNonce, tlvAuthVerifyToken, tlvAccessToken, tlvDrkKeyHandle, tlvSvcNonce, tlvPublicKeyAlgorithm);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());
        encoder.putValue(tlvAccessToken.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());
        encoder.putValue(tlvSvcNonce.encode());
        encoder.putValue(tlvPublicKeyAlgorithm.encode());
        return encoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvPublicKeyAlgorithm getTlvPublicKeyAlgorithm() {
        return tlvPublicKeyAlgorithm;
    }

    public TlvNonce getTlvSvcNonce() {
        return tlvSvcNonce;
    }

    @Override
    public String toString() {
        // Returns fixed text, so printing or logging a command never shows its tokens, nonces or
        // key handle.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Walks the children in encode order, checking each for null and then calling its own
        // validate(). The first failure throws IllegalArgumentException, and the children after it
        // are not checked.
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();

        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();

        if (tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        tlvAccessToken.validate();

        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();

        if (tlvSvcNonce == null) {
            throw new IllegalArgumentException("tlvSvcNonce is null");
        }
        tlvSvcNonce.validate();

        if (tlvPublicKeyAlgorithm == null) {
            throw new IllegalArgumentException("tlvPublicKeyAlgorithm is null");
        }
        tlvPublicKeyAlgorithm.validate();
    }


    public static final class Builder {
        private final TlvNonce tlvNonce;
        private TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvAccessToken tlvAccessToken;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        private final TlvNonce tlvSvcNonce;
        private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;

        private Builder(TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken, TlvAccessToken tlvAccessToken, TlvDrkKeyHandle tlvDrkKeyHandle, TlvNonce tlvSvcNonce, TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            this.tlvSvcNonce = tlvSvcNonce;
            this.tlvPublicKeyAlgorithm = tlvPublicKeyAlgorithm;
        }

        /**
         * Throws IllegalArgumentException from validate() if any child is null or invalid, so a
         * built command has all six children present when encode() dereferences them.
         */
        public TlvBaseAttestKeyCommand build() {
            TlvBaseAttestKeyCommand tlvObj = new TlvBaseAttestKeyCommand(this);
            tlvObj.validate();
            return tlvObj;
        }
    }
}
