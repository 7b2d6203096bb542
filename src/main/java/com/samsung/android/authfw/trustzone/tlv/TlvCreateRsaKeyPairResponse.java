/*
 * Holds the reply to an RSA key pair request as one tagged TLV element: a status code and, only
 * when it is 0, a public key followed by a wrapped private key. The builder takes the status code
 * and lets the two keys be set separately. build calls validate, so a success reply cannot be
 * built without both keys. The status code likewise decides whether encode writes the keys and
 * whether the byte-array constructor reads them.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCreateRsaKeyPairResponse implements Tlv {
    private static final short sTag = 14120;

    private final TlvStatusCode         tlvStatusCode;
    /**
     * Assigned only for status 0 and null otherwise, so the key getters return null for a failure
     * reply.
     */
    private TlvPublicKey         tlvPublicKey;
    private TlvWrappedPrivateKey tlvWrappedPrivateKey;

    public static final class Builder {
        private final TlvStatusCode         tlvStatusCode;
        private TlvPublicKey         tlvPublicKey;
        private TlvWrappedPrivateKey tlvWrappedPrivateKey;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvCreateRsaKeyPairResponse build() {
            TlvCreateRsaKeyPairResponse tlv = new TlvCreateRsaKeyPairResponse(this);
            tlv.validate();
            return tlv;
        }

        /**
         * Optional on the builder; validate requires it only when the status is 0.
         */
        public Builder setTlvPublicKey(TlvPublicKey tlvPublicKey) {
            this.tlvPublicKey = tlvPublicKey;
            return this;
        }

        public Builder setTlvWrappedPrivateKey(TlvWrappedPrivateKey tlvWrappedPrivateKey) {
            this.tlvWrappedPrivateKey = tlvWrappedPrivateKey;
            return this;
        }
    }

    private TlvCreateRsaKeyPairResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvPublicKey = builder.tlvPublicKey;
        tlvWrappedPrivateKey = builder.tlvWrappedPrivateKey;
    }

    public TlvCreateRsaKeyPairResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The public key is read before the wrapped private key, the same order encode writes them
        // and validate checks them in.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvPublicKey = new TlvPublicKey(decoder.getTlv());
            tlvWrappedPrivateKey = new TlvWrappedPrivateKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvPublicKey == null) {
                throw new IllegalArgumentException("tlvPublicKey is null");
            }
            tlvPublicKey.validate();
            if (tlvWrappedPrivateKey == null) {
                throw new IllegalArgumentException("tlvWrappedPrivateKey is null");
            }
            tlvWrappedPrivateKey.validate();
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // For a nonzero status only the status code is written, so keys set on the builder are
        // discarded.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvPublicKey.encode());
            encoder.putValue(tlvWrappedPrivateKey.encode());
        }
        return encoder.encode();
    }

    public TlvPublicKey getTlvPublicKey() {
        return tlvPublicKey;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedPrivateKey getTlvWrappedPrivateKey() {
        return tlvWrappedPrivateKey;
    }

    @Override
    public String toString() {
        // Fixed text, so printing a reply shows neither key.
        return "hidden field";
    }
}
