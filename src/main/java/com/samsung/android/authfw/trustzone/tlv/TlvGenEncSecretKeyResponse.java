/*
 * Represents a response element under tag 0x3720 that holds a status code and, on success, two key
 * elements. Decoding and encoding both branch on the status code. When it is 0, the encrypted key
 * and then the wrapped key follow the status code; otherwise only the status code is present. The
 * Builder requires the status code, takes the keys through optional setters, and then validates in
 * build().
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGenEncSecretKeyResponse implements Tlv {

    /**
     * Tag value: 0x3720
     */
    private static final short sTag = 0x3720;

    private final TlvStatusCode tlvStatusCode;
    /**
     * These key fields are not final because the decoding constructor assigns them only on the
     * success path. For any nonzero status they stay null.
     */
    private TlvEncryptedKey tlvEncSEK;
    private TlvWrappedKey tlvWrappedSEK;

    private TlvGenEncSecretKeyResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvEncSEK = builder.tlvEncSEK;
        tlvWrappedSEK = builder.tlvWrappedSEK;
    }

    public TlvGenEncSecretKeyResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The keys follow the status code only when the status is success (0)
        if(tlvStatusCode.getStatusCode() == 0x0) {
            tlvEncSEK = new TlvEncryptedKey(decoder.getTlv());
            tlvWrappedSEK = new TlvWrappedKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // Keys are written under the same condition the decoding constructor uses to read them,
        // which keeps the two sides symmetric. A status of 0 therefore requires both key fields to
        // be set before encode is called.
        if(tlvStatusCode.getStatusCode() == 0x0) {
            encoder.putValue(tlvEncSEK.encode());
            encoder.putValue(tlvWrappedSEK.encode());
        }
        return encoder.encode();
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
        // Keys are checked only on success and only when present, so a success response built
        // without keys still passes. For a nonzero status, any keys that were set are skipped here
        // and are also left out by encode.
        if(tlvStatusCode.getStatusCode() == 0x0) {
            if(tlvEncSEK != null) {
                tlvEncSEK.validate();
            }
            if(tlvWrappedSEK != null) {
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

        public TlvGenEncSecretKeyResponse build() {
            TlvGenEncSecretKeyResponse tlvGenEncSecretKeyResponse = new TlvGenEncSecretKeyResponse(this);
            tlvGenEncSecretKeyResponse.validate();
            return tlvGenEncSecretKeyResponse;
        }

        public Builder setTlvEncryptedKey(TlvEncryptedKey tlvEncSEK) {
            this.tlvEncSEK = tlvEncSEK;
            return this;
        }

        public Builder setTlvWrappedKey(TlvWrappedKey tlvWrappedSEK) {
            this.tlvWrappedSEK = tlvWrappedSEK;
            return this;
        }
    }
}
