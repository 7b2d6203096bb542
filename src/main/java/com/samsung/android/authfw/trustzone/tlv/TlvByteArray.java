/*
 * Wraps a raw byte array as a single TLV under tag 0x295B with the bytes as its value, built
 * through the validating Builder or read back from encoded form.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvByteArray implements Tlv {
    private static final short sTag = (short) 0x295B;

    private final byte[] byteArray;

    private TlvByteArray(Builder builder) {
        this.byteArray = builder.byteArray;
    }

    public TlvByteArray(byte[] encoded) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // The whole value of the element becomes the array; decoding does not run validate(), so a
        // zero-length value is not rejected here.
        this.byteArray = decoder.getValue();
    }

    public static Builder newBuilder(byte[] byteArray) {
        return new Builder(byteArray);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(byteArray).encode();
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // An empty array fails just as a null one does, with the same message, so any built
        // instance holds at least one byte.
        if (byteArray == null || byteArray.length == 0) {
            throw new IllegalArgumentException("byteArray is null");
        }
    }

    public static final class Builder {
        private final byte[] byteArray;

        private Builder(byte[] byteArray) {
            this.byteArray = byteArray;
        }

        public TlvByteArray build() {
            TlvByteArray tlvObj = new TlvByteArray(this);
            tlvObj.validate();
            return tlvObj;
        }
    }
}
