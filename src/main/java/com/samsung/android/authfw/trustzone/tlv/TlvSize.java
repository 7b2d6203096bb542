/*
 * Holds a single size as a 32-bit unsigned integer field of a TLV element; the builder path
 * rejects a size of 0.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSize implements Tlv {

    private static final short sTag = (short) 10574; /* 0x294E */
    private final Integer size;

    private TlvSize(Builder builder) {
        this.size = builder.size;
    }

    /**
     * Decoded values are not checked, so a size of 0 read from input is kept until validate is
     * called.
     */
    public TlvSize(byte[] input) {
        this.size = TlvDecoder.newDecoder(TlvSize.sTag, input).getUint32();
    }

    /**
     * Only 0 is rejected on build, so negative int values pass validate.
     */
    public static Builder newBuilder(int size) {
        return new Builder(size);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(TlvSize.sTag).putUint32(this.size).encode();
    }

    public int getSize() {
        return this.size.intValue();
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        Integer size = this.size;
        if (size == null) {
            throw new IllegalArgumentException("size is null");
        } else if (size.intValue() == 0) {
            throw new IllegalArgumentException("size is invalid");
        }
    }

    public static final class Builder {
        private final Integer size;

        private Builder(int size) {
            this.size = Integer.valueOf(size);
        }

        public TlvSize build() {
            TlvSize tlvSize = new TlvSize(this);
            tlvSize.validate();
            return tlvSize;
        }
    }
}
