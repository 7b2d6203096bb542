/*
 * Carries the result of key-pair generation: a status code and, when that code is zero, a public
 * key and a wrapped private key. The builder path validates, and it insists on both keys for a
 * zero status. The byte[] path reads the keys only when the decoded status is zero, in the same
 * order that encode writes them.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGenerateKeyPairResponse implements Tlv {
    private static final short sTag = 14088;
    private final TlvStatusCode tlvStatusCode;
    private TlvPublicKey tlvPublicKey;
    private TlvWrappedPrivateKey tlvWrappedPrivateKey;

    public TlvPublicKey getTlvPublicKey() {
        return tlvPublicKey;
    }
    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }
    public TlvWrappedPrivateKey getTlvWrappedPrivateKey() {
        return tlvWrappedPrivateKey;
    }
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    private TlvGenerateKeyPairResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvPublicKey = builder.tlvPublicKey;
        tlvWrappedPrivateKey = builder.tlvWrappedPrivateKey;
    }

    /**
     * Not validated. The key fields are read only on a zero status, so a failure response leaves
     * them null. Their read order must match encode: public key, then wrapped private key.
     */
    public TlvGenerateKeyPairResponse(byte[] raw) {
        TlvDecoder d = TlvDecoder.newDecoder(sTag, raw);

        tlvStatusCode = new TlvStatusCode(d.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvPublicKey = new TlvPublicKey(d.getTlv());
            tlvWrappedPrivateKey = new TlvWrappedPrivateKey(d.getTlv());
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvStatusCode.encode());
        // The zero-status branch mirrors the constructor, so a failure response encodes as the
        // status element alone.
        if (tlvStatusCode.getStatusCode() == 0) {
            t.putValue(tlvPublicKey.encode());
            t.putValue(tlvWrappedPrivateKey.encode());
        }
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvPublicKey == null) throw new IllegalArgumentException("tlvPublicKey is null");
            tlvPublicKey.validate();
            if (tlvWrappedPrivateKey == null)
                throw new IllegalArgumentException("tlvWrappedPrivateKey is null");
            tlvWrappedPrivateKey.validate();
        }

    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvPublicKey tlvPublicKey;
        private TlvWrappedPrivateKey tlvWrappedPrivateKey;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Runs validate before returning, so a zero-status result from the builder always carries
         * both keys.
         */
        public TlvGenerateKeyPairResponse build() {
            TlvGenerateKeyPairResponse t = new TlvGenerateKeyPairResponse(this);
            t.validate();
            return t;
        }

        public Builder setTlvPublicKey(TlvPublicKey tlvPublicKey) {
            this.tlvPublicKey = tlvPublicKey;
            return this;
        }

        public Builder setTlvWrappedPrivateKey(TlvWrappedPrivateKey tlvWrappedPrivateKey) {
            this.tlvWrappedPrivateKey = tlvWrappedPrivateKey;
            return this;
        }
    }
}
