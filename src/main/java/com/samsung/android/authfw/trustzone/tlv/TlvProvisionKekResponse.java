/*
 * Models a response TLV that holds a status code and, when that status is 0, a wrapped key. The
 * status code controls decoding, encoding and validation in the same way: each reads or writes the
 * wrapped key only when the status is 0. With any other status the key is neither decoded, encoded
 * nor required, and the builder's setter is the only way to supply it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvProvisionKekResponse implements Tlv {
    private static final short sTag = 14096;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final and may stay null; decoding sets it only on status 0, while the builder copies
     * whatever its setter received, whatever the status.
     */
    private TlvWrappedKey tlvWrappedKek;

    private TlvProvisionKekResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvWrappedKek = builder.tlvWrappedKek;
    }

    public static Builder newBuilder(TlvStatusCode code) {
        return new Builder(code);
    }

    public TlvProvisionKekResponse(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // the wrapped key is only present on success
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvWrappedKek = new TlvWrappedKey(decoder.getTlv());
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvStatusCode.encode());
        // Example: status 0 writes the status then the key; status 1 writes only the status, so a
        // key set through the builder is kept by the getter but left out of the bytes.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvWrappedKek.encode());
        }
        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedKek() {
        return tlvWrappedKek;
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
        // A key is required only on status 0; a non-zero status passes even with a null key, and a
        // present key is then not validated.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvWrappedKek == null) {
                throw new IllegalArgumentException("tlvWrappedKek is null");
            }
            tlvWrappedKek.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedKey tlvWrappedKek;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvProvisionKekResponse build() {
            TlvProvisionKekResponse response = new TlvProvisionKekResponse(this);
            response.validate();
            return response;
        }

        /**
         * Optional and chainable; it must be called before build() when the status code is 0, or
         * validation throws.
         */
        public Builder setTlvWrappedKey(TlvWrappedKey tlvWrappedKek) {
            this.tlvWrappedKek = tlvWrappedKek;
            return this;
        }
    }
}
