/*
 * Represents a decrypt command and converts it to and from nested tag-length-value bytes. It is
 * either assembled through newBuilder, whose build runs validate, or parsed from received bytes by
 * the byte-array constructor, which runs no checks. Encoding and parsing share one order: device
 * key handle, nonce, encrypted data, user verify method, then an optional user verify token and an
 * optional crypto verify token.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvDecryptCommand implements Tlv {
    /**
     * Outer tag written by encode and given to the decoder when parsing; each nested part carries
     * its own tag inside this value.
     */
    private static final short sTag = 13573;
    private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private final TlvEncryptedData tlvEncryptedData;
    private final TlvNonce tlvNonce;
    private final TlvUserVerifyMethod tlvUserVerifyMethod;
    /**
     * The two tokens are optional and stay null when absent, so encode and validate test them
     * before use.
     */
    private TlvCryptoVerifyToken tlvCryptoVerifyToken;
    private TlvUserVerifyToken tlvUserVerifyToken;

    public static final class Builder {
        private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private final TlvEncryptedData tlvEncryptedData;
        private final TlvNonce tlvNonce;
        private final TlvUserVerifyMethod tlvUserVerifyMethod;
        private TlvCryptoVerifyToken tlvCryptoVerifyToken;
        private TlvUserVerifyToken tlvUserVerifyToken;

        private Builder(TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvNonce tlvNonce, TlvEncryptedData tlvEncryptedData,
            TlvUserVerifyMethod tlvUserVerifyMethod) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            this.tlvNonce = tlvNonce;
            this.tlvEncryptedData = tlvEncryptedData;
            this.tlvUserVerifyMethod = tlvUserVerifyMethod;
        }

        /**
         * Runs validate on the new object, so a missing required part, or a token set that does
         * not fit the user verify method, throws IllegalArgumentException instead of returning an
         * object.
         */
        public TlvDecryptCommand build() {
            TlvDecryptCommand tlvDecryptCommand = new TlvDecryptCommand(this);
            tlvDecryptCommand.validate();
            return tlvDecryptCommand;
        }

        public Builder setTlvCryptoVerifyToken(TlvCryptoVerifyToken tlvCryptoVerifyToken) {
            this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
            return this;
        }

        public Builder setTlvUserVerifyToken(TlvUserVerifyToken tlvUserVerifyToken) {
            this.tlvUserVerifyToken = tlvUserVerifyToken;
            return this;
        }
    }

    private TlvDecryptCommand(Builder builder) {
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvNonce = builder.tlvNonce;
        this.tlvEncryptedData = builder.tlvEncryptedData;
        this.tlvUserVerifyMethod = builder.tlvUserVerifyMethod;
        this.tlvUserVerifyToken = builder.tlvUserVerifyToken;
        this.tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
    }

    /**
     * Hands the first four nested elements to the required parts in the fixed order and never
     * calls validate, so the token rules hold only if the caller checks afterwards.
     */
    public TlvDecryptCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
        this.tlvNonce = new TlvNonce(decoder.getTlv());
        this.tlvEncryptedData = new TlvEncryptedData(decoder.getTlv());
        this.tlvUserVerifyMethod = new TlvUserVerifyMethod(decoder.getTlv());
        // Each token is read only when the next element carries its tag, otherwise the field stays
        // null; the user token is looked for first, in the same order that encode writes it.
        if (decoder.isTag((short) 10507)) {
            this.tlvUserVerifyToken = new TlvUserVerifyToken(decoder.getTlv());
        }
        if (decoder.isTag((short) 10516)) {
            this.tlvCryptoVerifyToken = new TlvCryptoVerifyToken(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvNonce tlvNonce,
        TlvEncryptedData tlvEncryptedData, TlvUserVerifyMethod tlvUserVerifyMethod) {
        return new Builder(tlvDeviceKeyHandle, tlvNonce, tlvEncryptedData, tlvUserVerifyMethod);
    }

    /**
     * Appends each part's full element in the parsing order and skips null tokens; a null required
     * part would throw NullPointerException here, so objects should pass validate first.
     */
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvDeviceKeyHandle.encode());
        encoder.putValue(this.tlvNonce.encode());
        encoder.putValue(this.tlvEncryptedData.encode());
        encoder.putValue(this.tlvUserVerifyMethod.encode());
        if (this.tlvUserVerifyToken != null) {
            encoder.putValue(this.tlvUserVerifyToken.encode());
        }
        if (this.tlvCryptoVerifyToken != null) {
            encoder.putValue(this.tlvCryptoVerifyToken.encode());
        }
        return encoder.encode();
    }

    public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
        return this.tlvCryptoVerifyToken;
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return this.tlvDeviceKeyHandle;
    }

    public TlvEncryptedData getTlvEncryptedData() {
        return this.tlvEncryptedData;
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvUserVerifyMethod getTlvUserVerifyMethod() {
        return this.tlvUserVerifyMethod;
    }

    public TlvUserVerifyToken getTlvUserVerifyToken() {
        return this.tlvUserVerifyToken;
    }

    /**
     * A fixed text keeps key handle, nonce and data out of any string output.
     */
    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.tlvDeviceKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
        }
        this.tlvDeviceKeyHandle.validate();
        if (this.tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        this.tlvNonce.validate();
        if (this.tlvEncryptedData == null) {
            throw new IllegalArgumentException("tlvEncryptedData is null");
        }
        this.tlvEncryptedData.validate();
        if (this.tlvUserVerifyMethod == null) {
            throw new IllegalArgumentException("tlvUserVerifyMethod is null");
        } else {
            this.tlvUserVerifyMethod.validate();
            short userVerifyMethod = this.tlvUserVerifyMethod.getUserVerifyMethod();
            // Rules by method value: 2 needs a user verify token and forbids a crypto verify
            // token; 64 forbids a crypto verify token and leaves the user token optional; 4096
            // needs a crypto verify token and forbids a user token. Any other value puts no limit
            // on the tokens, so method 8 with both tokens passes this check.
            if (2 == userVerifyMethod) {
                if (this.tlvUserVerifyToken == null || this.tlvCryptoVerifyToken != null) {
                    throw new IllegalArgumentException("a choice is invalid");
                }
            } else if (64 == userVerifyMethod) {
                if (this.tlvCryptoVerifyToken != null) {
                    throw new IllegalArgumentException("a choice is invalid");
                }
            } else if (4096 == userVerifyMethod && (this.tlvUserVerifyToken != null || this.tlvCryptoVerifyToken == null)) {
                throw new IllegalArgumentException("a choice is invalid");
            }
            // Tokens are validated only after the combination check, so a wrong combination is
            // reported before any fault inside a token.
            if (this.tlvUserVerifyToken != null) {
                this.tlvUserVerifyToken.validate();
            }
            if (this.tlvCryptoVerifyToken != null) {
                this.tlvCryptoVerifyToken.validate();
            }
        }
    }
}
