/*
 * Wraps one opaque byte array as a TLV element under its own tag: the builder path checks it on
 * build, the byte-array constructor decodes it from input, and encode writes it back under the
 * same tag. Printing the object never shows the bytes.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSignData implements Tlv {

    private static final short sTag = (short) 10592; /* 0x2960 */
    private final byte[] signData;

    private TlvSignData(Builder builder) {
        this.signData = builder.signData;
    }

    /**
     * Decodes without calling validate, so an empty value passes here; callers that need the check
     * must call validate themselves.
     */
    public TlvSignData(byte[] input) {
        this.signData = TlvDecoder.newDecoder(TlvSignData.sTag, input).getValue();
    }

    public static Builder newBuilder(byte[] signData) {
        return new Builder(signData);
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public byte[] encode() {
        return TlvEncoder.newEncoder(TlvSignData.sTag).putValue(this.signData).encode();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getSignData() {
        return this.signData;
    }

    public String toString() {
        return "hidden field";
    }

    @Override // com.samsung.android.authfw.trustzone.tlv.Tlv
    public void validate() {
        byte[] signData = this.signData;
        if (signData == null || signData.length == 0) {
            throw new IllegalArgumentException("signData is invalid");
        }
    }

    public static final class Builder {
        private final byte[] signData;

        private Builder(byte[] signData) {
            this.signData = signData;
        }

        public TlvSignData build() {
            TlvSignData data = new TlvSignData(this);
            data.validate();
            return data;
        }
    }
}
