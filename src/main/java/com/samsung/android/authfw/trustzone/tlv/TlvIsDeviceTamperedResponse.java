/*
 * Represents the reply to the tamper query, tag 0x370E, whose only content is a nested status code
 * element. It is built through a Builder that validates the status code, or decoded from bytes,
 * where the first nested element is parsed as the status code and validate() is not called. Unlike
 * the other responses here, no further element follows on success, so the status code is the whole
 * answer.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvIsDeviceTamperedResponse implements Tlv {
    static private final short sTag = (short) 0x370E;

    // required item
    private final TlvStatusCode tlvStatusCode;

    // constructor
    private TlvIsDeviceTamperedResponse(Builder builder) {
        tlvStatusCode = builder.getTlvStatusCode();
    }

    public TlvIsDeviceTamperedResponse(byte[] message) {
        final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, message);
        // Only one nested element is consumed from the decoder.
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
    }

    static public Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        return tlvEncoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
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
        // A null status code is rejected first, so the nested validate() is never called on null.
        tlvStatusCode.validate();
    }

    static public final class Builder {
        // required item
        private final TlvStatusCode tlvStatusCode;

        // constructor
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvIsDeviceTamperedResponse build() {
            final TlvIsDeviceTamperedResponse tlvIsDeviceTamperedResponse
                    = new TlvIsDeviceTamperedResponse(this);
            tlvIsDeviceTamperedResponse.validate();
            return tlvIsDeviceTamperedResponse;
        }

        private TlvStatusCode getTlvStatusCode() {
            return tlvStatusCode;
        }
    }
}
