/*
 * Holds one 16-bit status code as a TLV element with tag 0x2902, written with putUint16 and read
 * back with getUint16. The builder's build rejects any code that StatusCode.contains does not
 * accept, while the decoding constructor stores the read value without checking it.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvStatusCode implements Tlv {

    private static final short sTag = (short) 0x2902;

    /**
     * Boxed so that validate can test for null; the builder takes a primitive short, so built
     * instances never hold null.
     */
    private final Short statusCode;

    public static final class Builder {

        private final Short statusCode;

        private Builder(short statusCode) {
            this.statusCode = statusCode;
        }

        public TlvStatusCode build() {
            TlvStatusCode tlv = new TlvStatusCode(this);
            tlv.validate();
            return tlv;
        }
    }

    private TlvStatusCode(Builder builder) {
        statusCode = builder.statusCode;
    }

    public TlvStatusCode(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        statusCode = decoder.getUint16();
    }

    public static Builder newBuilder(short statusCode) {
        return new Builder(statusCode);
    }

    @Override public void validate() {
        if (statusCode == null) {
            throw new IllegalArgumentException("statusCode is null");
        }
        if(!StatusCode.contains(statusCode)){
            throw new IllegalArgumentException("statusCode is invalid");
        }
    }

    @Override public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint16(statusCode);
        return encoder.encode();
    }

    /**
     * Unboxes the stored value, which the provisioning response compares with 0 to detect success.
     */
    public short getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
