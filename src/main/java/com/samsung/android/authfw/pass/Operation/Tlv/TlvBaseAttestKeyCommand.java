/*
 * Models the attest-key command as a TLV under tag 0x350C carrying six children in a fixed order:
 * nonce, auth verify token, access token, DRK key handle, service nonce and public key algorithm.
 * The Builder takes all six at once and validates them on build. The byte-array constructor
 * decodes them positionally without validation. The two nonces share the TlvNonce type and are
 * told apart only by their position, both on the wire and in the argument lists.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvBaseAttestKeyCommand implements Tlv {
    /**
     * First nonce on the wire. It shares its type with tlvSvcNonce, which comes fifth.
     */
    private final TlvNonce tlvNonce;
    private TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvAccessToken tlvAccessToken;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    /**
     * Service nonce, placed fifth in encoding. It is separated from tlvNonce only by its position.
     */
    private final TlvNonce tlvSvcNonce;
    private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;

    private static final short sTag = 0x350C;

    private TlvBaseAttestKeyCommand(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        this.tlvSvcNonce = builder.tlvSvcNonce;
        this.tlvPublicKeyAlgorithm = builder.tlvPublicKeyAlgorithm;
    }

    /**
     * Reads the children positionally. The first TlvNonce read becomes tlvNonce and the second
     * becomes tlvSvcNonce, so reordering these lines would silently swap the two nonces instead of
     * failing. No validate is called here.
     */
    public TlvBaseAttestKeyCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        this.tlvSvcNonce = new TlvNonce(decoder.getTlv());
        this.tlvPublicKeyAlgorithm = new TlvPublicKeyAlgorithm(decoder.getTlv());

    }

    /**
     * tlvNonce and tlvSvcNonce have the same type, so the compiler cannot detect them being passed
     * in swapped positions. Callers must keep the first and fifth arguments straight.
     */
    public static Builder newBuilder(   TlvNonce tlvNonce,
                                        TlvAuthVerifyToken tlvAuthVerifyToken,
                                        TlvAccessToken tlvAccessToken,
                                        TlvDrkKeyHandle tlvDrkKeyHandle,
                                        TlvNonce tlvSvcNonce,
                                        TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm) {
        return new Builder(tlvNonce, tlvAuthVerifyToken, tlvAccessToken,
                            tlvDrkKeyHandle, tlvSvcNonce, tlvPublicKeyAlgorithm);
    }

    @Override
    public byte[] encode() {
        // The writes follow the same six-step order the byte-array constructor reads, so an
        // encoded command decodes back into the same fields.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvNonce.encode());
        encoder.putValue(this.tlvAuthVerifyToken.encode());
        encoder.putValue(this.tlvAccessToken.encode());
        encoder.putValue(this.tlvDrkKeyHandle.encode());
        encoder.putValue(this.tlvSvcNonce.encode());
        encoder.putValue(this.tlvPublicKeyAlgorithm.encode());
        return encoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return this.tlvAccessToken;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return this.tlvAuthVerifyToken;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return this.tlvDrkKeyHandle;
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvPublicKeyAlgorithm getTlvPublicKeyAlgorithm() {
        return this.tlvPublicKeyAlgorithm;
    }

    public TlvNonce getTlvSvcNonce() {
        return this.tlvSvcNonce;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Checks each child in wire order. Any null child throws IllegalArgumentException naming that
     * field before its own validate is reached. The first failure stops the checks, so later
     * children are not examined.
     */
    @Override
    public void validate() {
        //TlvNonce
        if (this.tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        this.tlvNonce.validate();

        //AuthVerifyToken
        if (this.tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        this.tlvAuthVerifyToken.validate();

        //AccessToken
        if (this.tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        this.tlvAccessToken.validate();

        //DrkKeyHandle
        if (this.tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        this.tlvDrkKeyHandle.validate();

        //SvcNonce
        if (this.tlvSvcNonce == null) {
            throw new IllegalArgumentException("tlvSvcNonce is null");
        }
        this.tlvSvcNonce.validate();

        //PublicKeyAlgorithm
        if (this.tlvPublicKeyAlgorithm == null) {
            throw new IllegalArgumentException("tlvPublicKeyAlgorithm is null");
        }
        this.tlvPublicKeyAlgorithm.validate();
    }


    public final static class Builder {
        private final TlvNonce tlvNonce;
        private TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvAccessToken tlvAccessToken;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        private final TlvNonce tlvSvcNonce;
        private final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm;

        private Builder(TlvNonce tlvNonce,
                        TlvAuthVerifyToken tlvAuthVerifyToken,
                        TlvAccessToken tlvAccessToken,
                        TlvDrkKeyHandle tlvDrkKeyHandle,
                        TlvNonce tlvSvcNonce,
                        TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            this.tlvSvcNonce = tlvSvcNonce;
            this.tlvPublicKeyAlgorithm = tlvPublicKeyAlgorithm;
        }

        /**
         * Validation runs before the object is returned, so a built command has all six children
         * present and valid.
         */
        public TlvBaseAttestKeyCommand build() {
            TlvBaseAttestKeyCommand tlvBaseAttestKeyCommand = new TlvBaseAttestKeyCommand(this);
            tlvBaseAttestKeyCommand.validate();
            return tlvBaseAttestKeyCommand;
        }

    }
}
