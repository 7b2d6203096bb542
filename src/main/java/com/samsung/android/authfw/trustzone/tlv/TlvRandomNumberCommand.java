/*
 * Models a command TLV that holds one nested size element under its own tag. Building validates
 * the size through its own validate, and encode() writes that single child as the value of the
 * outer element.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRandomNumberCommand implements Tlv {
    private static final short sTag = 13611;

    private final TlvSize tlvSize;

    private TlvRandomNumberCommand(Builder builder) {
        this.tlvSize = builder.tlvSize;
    }

    public static Builder newBuilder(TlvSize size) {
        return new Builder(size);
    }

    public TlvRandomNumberCommand(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        // Exactly one nested element is read, and it is taken as the size.
        tlvSize = new TlvSize(decoder.getTlv());
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(tlvSize.encode());
        return encoder.encode();
    }

    public TlvSize getTlvSize() {
        return tlvSize;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * Delegates range and content checks to TlvSize after ruling out null.
     */
    @Override
    public void validate() {
        if (tlvSize == null) {
            throw new IllegalArgumentException("tlvSize is null");
        }
        tlvSize.validate();
    }

    public static final class Builder {
        private final TlvSize tlvSize;

        private Builder(TlvSize tlvSize) {
            this.tlvSize = tlvSize;
        }

        /**
         * Validates first, so a null size throws IllegalArgumentException here rather than a
         * NullPointerException later in encode.
         */
        public TlvRandomNumberCommand build() {
            TlvRandomNumberCommand command = new TlvRandomNumberCommand(this);
            command.validate();
            return command;
        }
    }
}
