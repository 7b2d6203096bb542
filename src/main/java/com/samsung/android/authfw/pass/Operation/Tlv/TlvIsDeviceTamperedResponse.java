/*
 * Carries the device-tamper query result as a tagged container that holds exactly one status code
 * element. The builder path runs validate, which requires a non-null status that passes its own
 * checks. The byte[] path decodes the status without validating.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvIsDeviceTamperedResponse implements Tlv {
    private static final short sTag = 14094;
    private final TlvStatusCode tlvStatusCode;

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    private TlvIsDeviceTamperedResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
    }

    /**
     * Reads a single nested element as the status code. Because nothing else is read, no other
     * payload is decoded.
     */
    public TlvIsDeviceTamperedResponse(byte[] raw) {
        TlvDecoder d = TlvDecoder.newDecoder(sTag, raw);
        tlvStatusCode = new TlvStatusCode(d.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvStatusCode.encode());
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

    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvIsDeviceTamperedResponse build() {
            TlvIsDeviceTamperedResponse t = new TlvIsDeviceTamperedResponse(this);
            t.validate();
            return t;
        }

    }

}
