/*
 * Represents the reply to the secret-key generation command: a status code and, on a zero status,
 * an encrypted key followed by a wrapped key. The byte-array constructor decodes a reply, while
 * the Builder assembles one and validates it. Decoding and encode both branch on the status code.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGenEncSecretKeyResponse implements Tlv {
    private static final short sTag = (short) 0x3720;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Both keys stay null for a nonzero status, since decoding reads them only after a zero
     * status.
     */
    private TlvEncryptedKey tlvEncSEK;
    private TlvWrappedKey tlvWrappedSEK;

    public TlvGenEncSecretKeyResponse(byte[] encodedBytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encodedBytes);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            // On a zero status both keys are read unconditionally, in this order, with no tag
            // check.
            tlvEncSEK = new TlvEncryptedKey(tlvDecoder.getTlv());
            tlvWrappedSEK = new TlvWrappedKey(tlvDecoder.getTlv());
        }
    }

    private TlvGenEncSecretKeyResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvEncSEK = builder.tlvEncSEK;
        tlvWrappedSEK = builder.tlvWrappedSEK;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        // Both keys are encoded without null checks, so a zero-status response must have both
        // setters called before it is encoded.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvEncoder.putValue(tlvEncSEK.encode());
            tlvEncoder.putValue(tlvWrappedSEK.encode());
        }

        return tlvEncoder.encode();
    }

    public TlvEncryptedKey getTlvEncSEK() {
        return tlvEncSEK;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedSEK() {
        return tlvWrappedSEK;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        // Accepts missing keys even on a zero status; each key is validated only when present.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvEncSEK != null) {
                tlvEncSEK.validate();
            }
            if (tlvWrappedSEK != null) {
                tlvWrappedSEK.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvEncryptedKey tlvEncSEK;
        private TlvWrappedKey tlvWrappedSEK;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvEncSEK(TlvEncryptedKey tlvEncSEK) {
            this.tlvEncSEK = tlvEncSEK;
            return this;
        }

        public Builder setTlvWrappedSEK(TlvWrappedKey tlvWrappedSEK) {
            this.tlvWrappedSEK = tlvWrappedSEK;
            return this;
        }

        public TlvGenEncSecretKeyResponse build() {
            TlvGenEncSecretKeyResponse instance = new TlvGenEncSecretKeyResponse(this);
            instance.validate();
            return instance;
        }
    }
}
