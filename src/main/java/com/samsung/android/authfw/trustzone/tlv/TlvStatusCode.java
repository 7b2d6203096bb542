/*
 * Wraps a 16-bit status code in a TLV element; the response types read it first and branch on
 * whether it equals 0. validate accepts only values for which StatusCode.contains returns true.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvStatusCode implements Tlv {

    private static final short sTag = (short) 10501; /* 0x2905 */
    private final Short statusCode;

    private TlvStatusCode(Builder builder) {
        this.statusCode = builder.statusCode;
    }

    public TlvStatusCode(byte[] input) {
        // No membership check runs here, so an unknown code read from input is kept and only
        // rejected if validate is called.
        this.statusCode = TlvDecoder.newDecoder(TlvStatusCode.sTag, input).getUint16();
    }

    public static Builder newBuilder(short statusCode) {
        return new Builder(statusCode);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(TlvStatusCode.sTag).putUint16(this.statusCode).encode();
    }

    /**
     * Returned as a Java short, whose range is -32768 to 32767, so a 16-bit code above 32767 shows
     * as negative.
     */
    public short getStatusCode() {
        return this.statusCode.shortValue();
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        Short statusCode = this.statusCode;
        if (statusCode == null) {
            throw new IllegalArgumentException("statusCode is null");
        } else if (!StatusCode.contains(statusCode)) {
            throw new IllegalArgumentException("statusCode is invalid");
        }
    }

    public static final class Builder {
        private final Short statusCode;

        private Builder(short statusCode) {
            this.statusCode = Short.valueOf(statusCode);
        }

        public TlvStatusCode build() {
            TlvStatusCode tlvStatusCode = new TlvStatusCode(this);
            tlvStatusCode.validate();
            return tlvStatusCode;
        }
    }
}
