/*
 * Holds one opaque byte string under tag 0x2931. build rejects a null or empty value. The decoding
 * constructor stores whatever the decoder returns without calling validate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoUvi implements Tlv {

    private static final short sTag = 0x2931;

    private final byte[] fidoUvi;

    private TlvFidoUvi(Builder builder) {
        fidoUvi = builder.fidoUvi;
    }

    public TlvFidoUvi(byte[] prefixedValue) {
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        // No copy is made here, so the getter hands out this same array.
        fidoUvi = tlv.getValue();
    }

    public static Builder newBuilder(byte[] fidoUvi) {
        return new Builder(fidoUvi);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putValue(fidoUvi);
        return tlv.encode();
    }

    public byte[] getFidoUVi() {
        return fidoUvi;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoUvi == null) {
            throw new IllegalArgumentException("fidoUvi is null");
        }
        // A zero-length array fails as well as null, so build never accepts an empty value.
        if (fidoUvi.length == 0) {
            throw new IllegalArgumentException("fidoUvi is invalid");
        }
    }

    public static final class Builder {

        private final byte[] fidoUvi;

        private Builder(byte[] fidoUvi) {
            // The caller's array is kept by reference until build passes it on.
            this.fidoUvi = fidoUvi;
        }

        public TlvFidoUvi build() {
            final TlvFidoUvi tlv = new TlvFidoUvi(this);
            tlv.validate();
            return tlv;
        }
    }
}
