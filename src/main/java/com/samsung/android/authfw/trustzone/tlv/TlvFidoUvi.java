/*
 * Holds UVI bytes as the value of a single TLV element. build() validates and decoding does not.
 * encode() writes the value back under sTag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoUvi implements Tlv {
    private static final short sTag = (short) 10545;
    /**
     * Stored without copying from the Builder argument or the decoded value.
     */
    private final byte[] fidoUvi;

    public static final class Builder {
        private final byte[] fidoUvi;

        private Builder(byte[] fidoUvi) {
            this.fidoUvi = fidoUvi;
        }

        public TlvFidoUvi build() {
            TlvFidoUvi tlvFidoUvi = new TlvFidoUvi(this);
            // Ensures a built instance has a non-null, non-empty value.
            tlvFidoUvi.validate();
            return tlvFidoUvi;
        }
    }

    private TlvFidoUvi(Builder builder) {
        this.fidoUvi = builder.fidoUvi;
    }

    public TlvFidoUvi(byte[] message) {
        // No check here. An empty decoded value is only caught by a later validate() call.
        this.fidoUvi = TlvDecoder.newDecoder(sTag, message).getValue();
    }

    public static Builder newBuilder(byte[] fidoUvi) {
        return new Builder(fidoUvi);
    }

    public byte[] encode() {
        // A single element whose value is the stored bytes.
        return TlvEncoder.newEncoder(sTag).putValue(this.fidoUvi).encode();
    }

    public byte[] getFidoUVi() {
        return this.fidoUvi;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and zero-length input raise different messages.
        if (this.fidoUvi == null) {
            throw new IllegalArgumentException("fidoUvi is null");
        } else if (this.fidoUvi.length == 0) {
            throw new IllegalArgumentException("fidoUvi is invalid");
        }
    }
}
