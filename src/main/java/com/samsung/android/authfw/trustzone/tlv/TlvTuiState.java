/*
 * Carries a single 16-bit value in one TLV element under a fixed tag. The value is written with
 * putUint16 and read back with getUint16, so the two directions stay symmetric. Objects come
 * either from the builder, which validates, or from the parsing constructor, which does not.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvTuiState implements Tlv {
    private static final short sTag = 10534;

    /**
     * Boxed so that validate can detect an absent value. The builder's primitive argument is
     * autoboxed, so built objects never hold null.
     */
    private final Short useTui;

    private TlvTuiState(Builder builder) {
        this.useTui = builder.useTui;
    }

    public TlvTuiState(byte[] value) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.useTui = decoder.getUint16();
    }

    public static Builder newBuilder(short useTui) {
        return new Builder(useTui);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint16(useTui);
        return encoder.encode();
    }

    @Override
    public String toString() {
        // do not print sensitive fields
        return "hidden field";
    }

    @Override
    public void validate() {
        if (useTui == null) {
            throw new IllegalArgumentException("useTui is null");
        }
    }

    public short getUseTui() {
        // Unboxes the field, which throws NullPointerException if the field is null.
        return useTui;
    }

    public static final class Builder {
        private final Short useTui;

        private Builder(short useTui) {
            this.useTui = useTui;
        }

        public TlvTuiState build() {
            final TlvTuiState object = new TlvTuiState(this);
            object.validate();
            return object;
        }
    }
}
