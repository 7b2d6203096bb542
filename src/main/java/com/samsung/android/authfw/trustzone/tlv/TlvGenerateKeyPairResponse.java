/*
 * Holds the reply to key pair generation: a status code TLV, followed by a public key and a
 * wrapped private key only when that code is zero. A reply is either decoded from bytes under sTag
 * or assembled with newBuilder, setters and build(). encode() writes back the layout the byte
 * constructor reads. When the status is zero, validation requires both keys.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * TA Response for TlvGenerateKeyPairResponse
 *
 */
public class TlvGenerateKeyPairResponse implements Tlv {
    private final TlvStatusCode tlvStatusCode;
    private TlvPublicKey tlvPublicKey;
    private TlvWrappedPrivateKey tlvWrappedPrivateKey;

    private static final short sTag = 14088;

    private TlvGenerateKeyPairResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvPublicKey = builder.tlvPublicKey;
        this.tlvWrappedPrivateKey = builder.tlvWrappedPrivateKey;
    }

    /**
     * Reads the status first. For a zero code, the next two nested TLVs become the public key and
     * the wrapped private key, in that order. For any other code the rest of the input is ignored
     * and both fields stay null. validate() is not called here.
     */
    public TlvGenerateKeyPairResponse(byte[] input) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, input);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0x0000) {
            tlvPublicKey = new TlvPublicKey(tlvDecoder.getTlv());
            tlvWrappedPrivateKey = new TlvWrappedPrivateKey(tlvDecoder.getTlv());
        }
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        // Uses the same condition as the byte constructor so the two layouts agree; a nonzero
        // status encodes only the status TLV.
        if (tlvStatusCode.getStatusCode() == 0x0000) {
            tlvEncoder.putValue(tlvPublicKey.encode());
            tlvEncoder.putValue(tlvWrappedPrivateKey.encode());
        }
        return tlvEncoder.encode();
    }


    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvPublicKey tlvPublicKey;
        private TlvWrappedPrivateKey tlvWrappedPrivateKey;

        /**
         * Only the status code is needed up front; the keys are set afterwards and matter only for
         * a zero status.
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvPublicKey(TlvPublicKey tlvPublicKey) {
            this.tlvPublicKey = tlvPublicKey;
            return this;
        }

        public Builder setTlvWrappedPrivateKey(TlvWrappedPrivateKey tlvWrappedPrivateKey) {
            this.tlvWrappedPrivateKey = tlvWrappedPrivateKey;
            return this;
        }

        public TlvGenerateKeyPairResponse build() {
            TlvGenerateKeyPairResponse instance = new TlvGenerateKeyPairResponse(this);
            instance.validate();
            return instance;
        }
    }

    /**
     * Public getter method for all the fields
     */
    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvPublicKey getTlvPublicKey() {
        return tlvPublicKey;
    }

    public TlvWrappedPrivateKey getTlvWrappedPrivateKey() {
        return tlvWrappedPrivateKey;
    }

    /**
     * For a zero status, a missing public key or wrapped private key throws
     * IllegalArgumentException, so build() cannot yield a zero-status reply that encode() would
     * fail on. For example, newBuilder with a zero status, then setTlvPublicKey(k), then build()
     * throws "tlvWrappedPrivateKey is null". With a nonzero status neither key is checked, and
     * encode() skips any keys that were set.
     */
    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            tlvStatusCode.validate();
            if (tlvStatusCode.getStatusCode() == 0x0000) {
                if (tlvPublicKey == null) {
                    throw new IllegalArgumentException("tlvPublicKey is null");
                } else {
                    tlvPublicKey.validate();
                }
                if (tlvWrappedPrivateKey == null) {
                    throw new IllegalArgumentException("tlvWrappedPrivateKey is null");
                } else {
                    tlvWrappedPrivateKey.validate();
                }
            }
        }
    }

    @Override
    public String toString() {
        // Fixed text so no field contents appear in string output.
        return "hidden field";
    }
}
