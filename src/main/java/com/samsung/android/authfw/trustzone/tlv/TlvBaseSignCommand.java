/*
 * Models the sign command as one TLV under tag 0x350D that nests six child TLVs: a nonce, an
 * auth-verify token, a key policy, an access token, a key handle and plain data. The key handle is
 * a TlvAttestKeyKeyHandle, the same type that the attest-key response returns. As with the
 * attest-key command, the Builder path validates in build(), and the byte[] constructor decodes
 * without validating. encode() and the decoding constructor must keep the same child order,
 * because children are taken by position.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * Sign Command
 */
public class TlvBaseSignCommand implements Tlv {
    /**
     * Outer tag that encode() writes and the decoding constructor expects; the sign response in
     * this package uses 0x370D.
     */
    private static final short sTag = (short) 0x350D;

    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvKeyPolicy tlvKeyPolicy;
    private final TlvAccessToken tlvAccessToken;
    private final TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
    private final TlvPlainData tlvPlainData;

    /**
     * Takes the builder's references unchanged; validation happens in build() after this returns.
     */
    private TlvBaseSignCommand(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        this.tlvKeyPolicy = builder.tlvKeyPolicy;
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvAttestKeyKeyHandle = builder.tlvAttestKeyKeyHandle;
        this.tlvPlainData = builder.tlvPlainData;
    }

    /**
     * Reads the six children in the exact order encode() writes them. Moving any line would hand a
     * child's bytes to the wrong type, which would then see a tag it does not expect.
     */
    public TlvBaseSignCommand(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
        this.tlvKeyPolicy = new TlvKeyPolicy(decoder.getTlv());
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        this.tlvAttestKeyKeyHandle = new TlvAttestKeyKeyHandle(decoder.getTlv());
        this.tlvPlainData = new TlvPlainData(decoder.getTlv());
    }

    /**
     * Every child is required and fixed at this point; there are no setters, and null arguments
     * are caught only when build() validates.
     */
    public static Builder newBuilder(TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken, TlvKeyPolicy tlvKeyPolicy, TlvAccessToken tlvAccessToken, TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle, TlvPlainData tlvPlainData) {
        return new Builder(tlvNonce, tlvAuthVerifyToken, tlvKeyPolicy, tlvAccessToken, tlvAttestKeyKeyHandle, tlvPlainData);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvAuthVerifyToken.encode());
        encoder.putValue(tlvKeyPolicy.encode());
        encoder.putValue(tlvAccessToken.encode());
        encoder.putValue(tlvAttestKeyKeyHandle.encode());
        encoder.putValue(tlvPlainData.encode());

        return encoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvAttestKeyKeyHandle getTlvAttestKeyKeyHandle() {
        return tlvAttestKeyKeyHandle;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return tlvAuthVerifyToken;
    }

    public TlvKeyPolicy getTlvKeyPolicy() {
        return tlvKeyPolicy;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvPlainData getTlvPlainData() {
        return tlvPlainData;
    }

    @Override
    public String toString() {
        // Fixed text keeps the nonce, the tokens, the key policy and the plain data out of any
        // printed or logged form.
        return "hidden field";
    }


    @Override
    public void validate() {
        // Checks each child for null, then calls its own validate(), in encode order. The first
        // child that fails throws IllegalArgumentException and stops the walk.
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();

        if (tlvAuthVerifyToken == null) {
            throw new IllegalArgumentException("tlvAuthVerifyToken is null");
        }
        tlvAuthVerifyToken.validate();

        if (tlvKeyPolicy == null) {
            throw new IllegalArgumentException("tlvKeyPolicy is null");
        }
        tlvKeyPolicy.validate();

        if (tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        tlvAccessToken.validate();

        if (tlvAttestKeyKeyHandle == null) {
            throw new IllegalArgumentException("tlvAttestKeyKeyHandle is null");
        }
        tlvAttestKeyKeyHandle.validate();

        if (tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        tlvPlainData.validate();
    }


    public static final class Builder {
        private final TlvNonce tlvNonce;
        private TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvKeyPolicy tlvKeyPolicy;
        private final TlvAccessToken tlvAccessToken;
        private final TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
        private final TlvPlainData tlvPlainData;

        private Builder(TlvNonce tlvNonce, TlvAuthVerifyToken tlvAuthVerifyToken, TlvKeyPolicy tlvKeyPolicy, TlvAccessToken tlvAccessToken, TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle, TlvPlainData tlvPlainData) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvKeyPolicy = tlvKeyPolicy;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvAttestKeyKeyHandle = tlvAttestKeyKeyHandle;
            this.tlvPlainData = tlvPlainData;
        }

        /**
         * Returns only a command whose six children are all non-null and valid, which encode()
         * relies on because it calls encode() on each of them.
         */
        public TlvBaseSignCommand build() {
            TlvBaseSignCommand tlvObj = new TlvBaseSignCommand(this);
            tlvObj.validate();
            return tlvObj;
        }
    }
}
