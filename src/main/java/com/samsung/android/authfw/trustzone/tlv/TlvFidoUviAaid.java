/*
 * Holds an AAID value for UVI as one TLV element. The Builder validates on build(), the byte
 * constructor extracts the value for sTag without checks, and encode() produces the same framing
 * again. Null and empty values are rejected separately by validate().
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoUviAaid implements Tlv {
    private static final short sTag = (short) 10542;
    /**
     * Shared by the Builder and byte paths. Only the Builder path guarantees that it is non-empty.
     */
    private final byte[] fidoUviAaid;

    public static final class Builder {
        private final byte[] fidoUviAaid;

        private Builder(byte[] fidoUviAaid) {
            this.fidoUviAaid = fidoUviAaid;
        }

        public TlvFidoUviAaid build() {
            TlvFidoUviAaid tlvFidoUviAaid = new TlvFidoUviAaid(this);
            // Throws before returning if the bytes are null or empty.
            tlvFidoUviAaid.validate();
            return tlvFidoUviAaid;
        }
    }

    private TlvFidoUviAaid(Builder builder) {
        this.fidoUviAaid = builder.fidoUviAaid;
    }

    public TlvFidoUviAaid(byte[] message) {
        // The decoder is bound to sTag, and its value becomes the stored bytes without validation.
        this.fidoUviAaid = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public static Builder newBuilder(byte[] fidoUviAaid) {
        return new Builder(fidoUviAaid);
    }

    public byte[] encode() {
        // Writes the stored bytes unchanged under sTag.
        return TlvEncoder.newEncoder(sTag).putValue(this.fidoUviAaid).encode();
    }

    public byte[] getFidoUviAaid() {
        return this.fidoUviAaid;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // The null case is reported apart from the zero-length case.
        if (this.fidoUviAaid == null) {
            throw new IllegalArgumentException("fidoUviAaid is null");
        } else if (this.fidoUviAaid.length == 0) {
            throw new IllegalArgumentException("fidoUviAaid is invalid");
        }
    }
}
