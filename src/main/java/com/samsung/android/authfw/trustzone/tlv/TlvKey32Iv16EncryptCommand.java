/*
 * Assembles an encrypt command, tag 0x3521, from two nested elements: a wrapped key followed by
 * wrapped data. Both are required; build() runs validate(), which checks each for null and then
 * lets each validate itself. There is no decoding constructor and there are no getters, so the
 * type only produces bytes for sending. The order of putValue calls in encode() fixes the wire
 * order to key then data, matching the sequence comment above the class.
 */
package com.samsung.android.authfw.trustzone.tlv;

/* TlvKey32Iv16EncryptCommand ::= TlvSequence {
 *      tlvWrappedKey   TlvWrappedKey,
 *      tlvWrappedData  TlvWrappedData
 * }
 */

public class TlvKey32Iv16EncryptCommand implements Tlv {
    static private final short sTag = (short) 0x3521;

    // required item
    private final TlvWrappedKey tlvWrappedKey;
    private final TlvWrappedData tlvWrappedData;

    // constructor
    private TlvKey32Iv16EncryptCommand(Builder builder) {
        this.tlvWrappedKey = builder.getTlvWrappedKey();
        this.tlvWrappedData = builder.getTlvWrappedData();
    }

    static public Builder newBuilder(TlvWrappedKey tlvWrappedKey, TlvWrappedData tlvWrappedData) {
        return new Builder(tlvWrappedKey, tlvWrappedData);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        // Swapping these two calls would change the sequence order that the receiver sees.
        tlvEncoder.putValue(tlvWrappedKey.encode());
        tlvEncoder.putValue(tlvWrappedData.encode());
        return tlvEncoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Each null check comes right before that member's own validate() call, so a missing key
        // is reported before the data is examined.
        if (tlvWrappedKey == null) {
            throw new IllegalArgumentException("tlvWrappedKey is null");
        }
        tlvWrappedKey.validate();
        if (tlvWrappedData == null) {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
        tlvWrappedData.validate();
    }

    static public final class Builder {
        // required item
        private final TlvWrappedKey tlvWrappedKey;
        private final TlvWrappedData tlvWrappedData;

        // constructor
        private Builder(TlvWrappedKey tlvWrappedKey, TlvWrappedData tlvWrappedData) {
            this.tlvWrappedKey = tlvWrappedKey;
            this.tlvWrappedData = tlvWrappedData;
        }

        public TlvKey32Iv16EncryptCommand build() {
            final TlvKey32Iv16EncryptCommand tlvKey32Iv16EncryptCommand
                    = new TlvKey32Iv16EncryptCommand(this);
            tlvKey32Iv16EncryptCommand.validate();
            return tlvKey32Iv16EncryptCommand;
        }

        private TlvWrappedKey getTlvWrappedKey() {
            return tlvWrappedKey;
        }

        private TlvWrappedData getTlvWrappedData() {
            return tlvWrappedData;
        }
    }
}
