/*
 * Represents a response holding a status code and, only when the status is 0, a wrapped key.
 * encode, the decoding constructor and validate include or require the wrapped key only for status
 * 0. For any other status the key is left out entirely. The builder takes the status up front and
 * the key through an optional setter.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvProvisionKekResponse implements Tlv {
    private static final short sTag = 0x3710;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Left non-final because the decoding constructor assigns it only when the status is 0, which
     * a final field would not allow.
     */
    private TlvWrappedKey tlvWrappedKek;

    private TlvProvisionKekResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvWrappedKek = builder.tlvWrappedKek;
    }

    public TlvProvisionKekResponse(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());

        // With status 0 the next nested element is parsed as the wrapped key; otherwise no further
        // element is read.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvWrappedKek = new TlvWrappedKey(tlvDecoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode statusCode) {
        return new Builder(statusCode);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.tlvStatusCode.encode());

        if (this.tlvStatusCode.getStatusCode() == 0) {
            tlvEncoder.putValue(this.tlvWrappedKek.encode());
        }

        return tlvEncoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedKek() {
        return this.tlvWrappedKek;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();

        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvWrappedKek == null) {
                throw new IllegalArgumentException("tlvWrappedKek is null");
            }

            this.tlvWrappedKek.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedKey tlvWrappedKek;

        private Builder(TlvStatusCode statusCode) {
            this.tlvStatusCode = statusCode;
        }

        public TlvProvisionKekResponse build() {
            TlvProvisionKekResponse tlvProvisionKekResult = new TlvProvisionKekResponse(this);
            tlvProvisionKekResult.validate();
            return tlvProvisionKekResult;
        }

        /**
         * Needed for status 0, since build then throws if no key was set. For other statuses the
         * key is kept but never encoded.
         */
        public Builder setTlvWrappedKey(TlvWrappedKey tlvWrappedKek) {
            this.tlvWrappedKek = tlvWrappedKek;
            return this;
        }
    }
}
