/*
 * Models a request that pairs a TlvDeviceKeyHandlePsk element with a TlvWrappedPrivateKey element,
 * nested in that fixed order under one outer tag. The Builder collects both and validates them,
 * the byte[] constructor reads the two children back by position, and encode() chains both
 * encodings onto one encoder. validate() checks each child for null and then delegates to that
 * child's own validate().
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvEncryptPasskeyCommand implements Tlv {
    private static final short sTag = (short) 0x3534;
    private final TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk;
    /**
     * Holds the wrapped-key element; its getter is named getTlvWrappedPrivateKey().
     */
    private final TlvWrappedPrivateKey tlvWrappedPasskeyKeyhandle;

    private TlvEncryptPasskeyCommand(Builder builder) {
        this.tlvDeviceKeyHandlePsk = builder.tlvDeviceKeyHandlePsk;
        this.tlvWrappedPasskeyKeyhandle = builder.tlvWrappedPasskeyKeyhandle;
    }

    public TlvEncryptPasskeyCommand(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        // By position, the first child is decoded as the handle and the second as the wrapped key,
        // with no validation on this path.
        this.tlvDeviceKeyHandlePsk = new TlvDeviceKeyHandlePsk(decoder.getTlv());
        this.tlvWrappedPasskeyKeyhandle = new TlvWrappedPrivateKey(decoder.getTlv());
    }

    public static Builder newBuilder(TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk,
                                     TlvWrappedPrivateKey tlvWrappedPasskeyKeyhandle) {
        return new Builder(tlvDeviceKeyHandlePsk, tlvWrappedPasskeyKeyhandle);
    }

    @Override
    public byte[] encode() {
        // Write order mirrors the decoding constructor; swapping the two putValue calls would make
        // decoding read each child as the wrong type.
        return TlvEncoder.newEncoder(sTag)
                .putValue(tlvDeviceKeyHandlePsk.encode())
                .putValue(tlvWrappedPasskeyKeyhandle.encode())
                .encode();
    }

    public TlvDeviceKeyHandlePsk getTlvDeviceKeyHandlePsk() {
        return tlvDeviceKeyHandlePsk;
    }

    public TlvWrappedPrivateKey getTlvWrappedPrivateKey() {
        return tlvWrappedPasskeyKeyhandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvDeviceKeyHandlePsk == null) {
            throw new IllegalArgumentException("tlvDeviceKeyHandlePsk is null");
        }
        tlvDeviceKeyHandlePsk.validate();
        if (tlvWrappedPasskeyKeyhandle == null) {
            throw new IllegalArgumentException("tlvWrappedPasskeyKeyhandle is null");
        }
        // Runs after the null check, so a present but invalid wrapped key still fails, with
        // whatever exception its own validate() throws.
        tlvWrappedPasskeyKeyhandle.validate();
    }

    public static final class Builder {
        private final TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk;
        private final TlvWrappedPrivateKey tlvWrappedPasskeyKeyhandle;

        private Builder(TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk, TlvWrappedPrivateKey tlvWrappedPasskeyKeyhandle) {
            this.tlvDeviceKeyHandlePsk = tlvDeviceKeyHandlePsk;
            this.tlvWrappedPasskeyKeyhandle = tlvWrappedPasskeyKeyhandle;
        }

        public TlvEncryptPasskeyCommand build() {
            TlvEncryptPasskeyCommand tlvEncryptPasskeyCommand = new TlvEncryptPasskeyCommand(this);
            tlvEncryptPasskeyCommand.validate();
            return tlvEncryptPasskeyCommand;
        }
    }
}
