/*
 * Wraps two required child TLVs, a wrapped data exchange key and an encrypted user key, inside an
 * outer TLV using tag sTag. The byte-array constructor reads them in that order, and encode()
 * writes them in the same order. Builder can be created through newBuilder or its public
 * constructor. Its build() runs validate(), which rejects a null child and then validates each
 * child.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRecoverUserKeysCommand implements Tlv {
    private static final short sTag = (short)13624;
    private final TlvWrappedDataExchangeKey tlvWrappedDek;
    private final TlvEncryptedUserKey tlvEncryptedUserKey;

    private TlvRecoverUserKeysCommand(Builder builder) {
        this.tlvWrappedDek = builder.tlvWrappedDek;
        this.tlvEncryptedUserKey = builder.tlvEncryptedUserKey;
    }

    /**
     * Decoding reads the two children by position and does not call validate().
     */
    public TlvRecoverUserKeysCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvWrappedDek = new TlvWrappedDataExchangeKey(decoder.getTlv());
        this.tlvEncryptedUserKey = new TlvEncryptedUserKey(decoder.getTlv());
    }

    public static Builder newBuilder(TlvWrappedDataExchangeKey tlvWrappedDek, TlvEncryptedUserKey tlvEncryptedUserKey) {
        return new Builder(tlvWrappedDek, tlvEncryptedUserKey);
    }

    public TlvWrappedDataExchangeKey getTlvWrappedDek() {
        return this.tlvWrappedDek;
    }

    public TlvEncryptedUserKey getTlvEncryptedUserKey() {
        return this.tlvEncryptedUserKey;
    }

    /**
     * Fixed text keeps both key values out of toString() output.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvWrappedDek.encode());
        encoder.putValue(this.tlvEncryptedUserKey.encode());
        return encoder.encode();
    }

    /**
     * The wrapped key is checked and validated before the encrypted user key is looked at, so the
     * first failure stops the check.
     */
    @Override
    public void validate() {
        if (this.tlvWrappedDek == null) {
            throw new IllegalArgumentException("tlvWrappedDek is null");
        } else {
            this.tlvWrappedDek.validate();
            if (this.tlvEncryptedUserKey == null) {
                throw new IllegalArgumentException("tlvEncryptedUserKey is null");
            } else {
                this.tlvEncryptedUserKey.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvWrappedDataExchangeKey tlvWrappedDek;
        private final TlvEncryptedUserKey tlvEncryptedUserKey;

        /**
         * Public, so a Builder can also be made directly without newBuilder; build() still
         * validates either way.
         */
        public Builder(TlvWrappedDataExchangeKey tlvWrappedDek, TlvEncryptedUserKey tlvEncryptedUserKey) {
            this.tlvWrappedDek = tlvWrappedDek;
            this.tlvEncryptedUserKey = tlvEncryptedUserKey;
        }

        public TlvRecoverUserKeysCommand build() {
            TlvRecoverUserKeysCommand tlvRecoverUserKeysCommand = new TlvRecoverUserKeysCommand(this);
            tlvRecoverUserKeysCommand.validate();
            return tlvRecoverUserKeysCommand;
        }
    }
}
