/*
 * Carries a 16-bit status code as a TLV element, accepted only when StatusCode.contains recognises
 * it; TlvSignResponse reads it first and treats 0 as success.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvStatusCode implements Tlv {
    private static final short sTag = (short) 0x2905;

    private final Short statusCode;

    private TlvStatusCode(Builder builder) {
        this.statusCode = builder.statusCode;
    }

    public TlvStatusCode(byte[] stream) {
        // Unsigned 16-bit read without validate, so an unlisted code still parses.
        this.statusCode = TlvDecoder.newDecoder(sTag, stream).getUint16();
    }

    public static Builder newBuilder(short statusCode) {
        return new Builder(statusCode);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putUint16(this.statusCode).encode();
    }

    public short getStatusCode() {
        // Unboxes the stored value; TlvSignResponse compares it with 0 to decide whether a
        // signature follows.
        return statusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // A code that StatusCode does not list is rejected even though it fits in 16 bits.
        if (this.statusCode != null) {
            if (!StatusCode.contains(this.statusCode)) {
                throw new IllegalArgumentException("statusCode is invalid");
            }
        } else {
            throw new IllegalArgumentException("statusCode is null");
        }
    }

    public static final class Builder {
        private final Short statusCode;

        private Builder(short statusCode) {
            this.statusCode = statusCode;
        }

        public TlvStatusCode build() {
            TlvStatusCode tlvStatusCode = new TlvStatusCode(this);
            tlvStatusCode.validate();
            return tlvStatusCode;
        }
    }
}
