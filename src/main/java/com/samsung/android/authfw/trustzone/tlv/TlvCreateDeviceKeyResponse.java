/*
 * Holds the reply to a device key request as one tagged TLV element: a status code and, only for
 * status 0, a device key handle. The builder requires the status code and lets the handle be set
 * later, and build then calls validate. Decoding and encoding both use the status code to decide
 * whether the handle element follows it.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCreateDeviceKeyResponse implements Tlv {
    private static final short sTag = 14119;

    private final TlvStatusCode        tlvStatusCode;
    /**
     * Left null when a nonzero status is decoded.
     */
    private TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;

    public static final class Builder {
        private final TlvStatusCode        tlvStatusCode;
        private TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvCreateDeviceKeyResponse build() {
            TlvCreateDeviceKeyResponse tlv = new TlvCreateDeviceKeyResponse(this);
            tlv.validate();
            return tlv;
        }

        public Builder setTlvDeviceKeyKeyHandle(TlvDeviceKeyKeyHandle tlvDeviceKeyKeyHandle) {
            this.tlvDeviceKeyKeyHandle = tlvDeviceKeyKeyHandle;
            return this;
        }
    }

    private TlvCreateDeviceKeyResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvDeviceKeyKeyHandle = builder.tlvDeviceKeyKeyHandle;
    }

    public TlvCreateDeviceKeyResponse(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // A nonzero status means no handle is read, so the decoder is asked for only one nested
        // element.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvDeviceKeyKeyHandle = new TlvDeviceKeyKeyHandle(decoder.getTlv());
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
        // For status 0 the handle must be set and valid. For any other status it is ignored, even
        // when set.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvDeviceKeyKeyHandle == null) {
                throw new IllegalArgumentException("tlvDeviceKeyKeyHandle is null");
            }
            tlvDeviceKeyKeyHandle.validate();
        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        if (tlvStatusCode.getStatusCode() == 0) {
            // A handle set on a builder with a nonzero status is dropped here, so it does not
            // survive an encode and decode round trip.
            encoder.putValue(tlvDeviceKeyKeyHandle.encode());
        }
        return encoder.encode();
    }

    public TlvDeviceKeyKeyHandle getTlvDeviceKeyKeyHandle() {
        return tlvDeviceKeyKeyHandle;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
