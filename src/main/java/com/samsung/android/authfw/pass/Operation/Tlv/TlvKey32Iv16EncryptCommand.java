/*
 * Builds an encryption command from a wrapped key and wrapped data, encoded under one tag with the
 * key first and the data second. Both parts are required and final. build checks each of them in
 * that same order. No getters or byte[] constructor exist, so this type is only built and encoded.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class  TlvKey32Iv16EncryptCommand implements Tlv {
    private static final short sTag = 13601;
    private final TlvWrappedKey tlvWrappedKey;
    private final TlvWrappedData tlvWrappedData;

    public static Builder newBuilder(TlvWrappedKey tlvWrappedKey, TlvWrappedData tlvWrappedData) {
        return new Builder(tlvWrappedKey, tlvWrappedData);
    }

    private TlvKey32Iv16EncryptCommand(Builder builder) {
        this.tlvWrappedKey = builder.tlvWrappedKey;
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    @Override
    public byte[] encode() {
        // The key must come before the data. A reader that parses by position would misread the
        // payload if this order changed.
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvWrappedKey.encode());
        t.putValue(tlvWrappedData.encode());
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvWrappedKey == null)
            throw new IllegalArgumentException("tlvWrappedKey is null");
        tlvWrappedKey.validate();
        if (tlvWrappedData == null)
            throw new IllegalArgumentException("tlvWrappedData is null");
        tlvWrappedData.validate();
    }

    public static final class Builder {
        private final TlvWrappedKey tlvWrappedKey;
        private final TlvWrappedData tlvWrappedData;

        private Builder(TlvWrappedKey tlvWrappedKey, TlvWrappedData tlvWrappedData) {
            this.tlvWrappedKey = tlvWrappedKey;
            this.tlvWrappedData = tlvWrappedData;
        }

        /**
         * Validation runs here, so a command that reaches encode through the builder has two
         * non-null, validated parts.
         */
        public TlvKey32Iv16EncryptCommand build() {
            TlvKey32Iv16EncryptCommand t = new TlvKey32Iv16EncryptCommand(this);
            t.validate();
            return t;
        }
    }
}
