/*
 * Models the sign command as a TLV under tag 0x350D holding six children in a fixed order: nonce,
 * auth verify token, key policy, access token, attest key handle and plain data. The Builder takes
 * every child up front and validates on build, while the byte-array constructor decodes
 * positionally without validation. The key handle type is the one returned in a successful
 * TlvBaseAttestKeyResponse.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvBaseSignCommand implements Tlv {
    private final TlvNonce tlvNonce;
    private final TlvAuthVerifyToken tlvAuthVerifyToken;
    private final TlvKeyPolicy tlvKeyPolicy;
    private final TlvAccessToken tlvAccessToken;
    private final TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
    private final TlvPlainData tlvPlainData;

    private static final short sTag = 0x350D;

    private TlvBaseSignCommand(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
        this.tlvAuthVerifyToken = builder.tlvAuthVerifyToken;
        this.tlvKeyPolicy = builder.tlvKeyPolicy;
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvAttestKeyKeyHandle = builder.tlvAttestKeyKeyHandle;
        this.tlvPlainData = builder.tlvPlainData;
    }

    /**
     * Each getTlv call consumes the next child, so the six reads must match the order encode
     * writes. Decoded commands are not validated here.
     */
    public TlvBaseSignCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvAuthVerifyToken = new TlvAuthVerifyToken(decoder.getTlv());
        this.tlvKeyPolicy = new TlvKeyPolicy(decoder.getTlv());
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        this.tlvAttestKeyKeyHandle = new TlvAttestKeyKeyHandle(decoder.getTlv());
        this.tlvPlainData = new TlvPlainData(decoder.getTlv());
    }

    /**
     * All six children are mandatory. There are no setters, so every value is fixed once the
     * Builder is created.
     */
    public static Builder newBuilder(   TlvNonce tlvNonce,
                                        TlvAuthVerifyToken tlvAuthVerifyToken,
                                        TlvKeyPolicy tlvKeyPolicy,
                                        TlvAccessToken tlvAccessToken,
                                        TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle,
                                        TlvPlainData tlvPlainData) {
        return new Builder(tlvNonce, tlvAuthVerifyToken, tlvKeyPolicy,
                tlvAccessToken, tlvAttestKeyKeyHandle, tlvPlainData);
    }

    @Override
    public byte[] encode() {
        // Writes the children in the same order the byte-array constructor reads them, so the wire
        // layout stays symmetric.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvNonce.encode());
        encoder.putValue(this.tlvAuthVerifyToken.encode());
        encoder.putValue(this.tlvKeyPolicy.encode());
        encoder.putValue(this.tlvAccessToken.encode());
        encoder.putValue(this.tlvAttestKeyKeyHandle.encode());
        encoder.putValue(this.tlvPlainData.encode());
        return encoder.encode();
    }

    public TlvAccessToken getTlvAccessToken() {
        return this.tlvAccessToken;
    }

    public TlvAttestKeyKeyHandle getTlvAttestKeyKeyHandle() {
        return this.tlvAttestKeyKeyHandle;
    }

    public TlvAuthVerifyToken getTlvAuthVerifyToken() {
        return this.tlvAuthVerifyToken;
    }

    public TlvKeyPolicy getTlvKeyPolicy() {
        return this.tlvKeyPolicy;
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvPlainData getTlvPlainData() {
        return this.tlvPlainData;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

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

        //TlvKeyPolicy
        if (this.tlvKeyPolicy == null) {
            throw new IllegalArgumentException("tlvKeyPolicy is null");
        }
        this.tlvKeyPolicy.validate();

        //TlvAccessToken
        if (this.tlvAccessToken == null) {
            throw new IllegalArgumentException("tlvAccessToken is null");
        }
        this.tlvAccessToken.validate();

        //AttestKeyKeyHandle
        if (this.tlvAttestKeyKeyHandle == null) {
            throw new IllegalArgumentException("tlvAttestKeyKeyHandle is null");
        }
        this.tlvAttestKeyKeyHandle.validate();

        //PlainData
        if (this.tlvPlainData == null) {
            throw new IllegalArgumentException("tlvPlainData is null");
        }
        this.tlvPlainData.validate();
    }


    public final static class Builder {
        private final TlvNonce tlvNonce;
        private TlvAuthVerifyToken tlvAuthVerifyToken;
        private final TlvKeyPolicy tlvKeyPolicy;
        private final TlvAccessToken tlvAccessToken;
        private final TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle;
        private final TlvPlainData tlvPlainData;

        private Builder(TlvNonce tlvNonce,
                        TlvAuthVerifyToken tlvAuthVerifyToken,
                        TlvKeyPolicy tlvKeyPolicy,
                        TlvAccessToken tlvAccessToken,
                        TlvAttestKeyKeyHandle tlvAttestKeyKeyHandle,
                        TlvPlainData tlvPlainData) {
            this.tlvNonce = tlvNonce;
            this.tlvAuthVerifyToken = tlvAuthVerifyToken;
            this.tlvKeyPolicy = tlvKeyPolicy;
            this.tlvAccessToken = tlvAccessToken;
            this.tlvAttestKeyKeyHandle = tlvAttestKeyKeyHandle;
            this.tlvPlainData = tlvPlainData;
        }

        /**
         * Validates before returning, so a built sign command has every child present and each one
         * has passed its own checks.
         */
        public TlvBaseSignCommand build() {
            TlvBaseSignCommand tlvBaseSignCommand = new TlvBaseSignCommand(this);
            tlvBaseSignCommand.validate();
            return tlvBaseSignCommand;
        }

    }
}
