/*
 * Holds a pass code as a single TLV element under its own tag. Builder.build checks it, the
 * decoding constructor reads it back, and encode writes it.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvPassCode implements Tlv {
    private static final short sTag = 0x2901;
    private final byte[] passCode;

    private TlvPassCode(Builder builder) {
        this.passCode = builder.passCode;
    }

    public TlvPassCode(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.passCode = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] passCode) {
        return new Builder(passCode);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.passCode);

        return tlvEncoder.encode();
    }

    /**
     * Returns the stored array itself, so changes made through it alter what encode later writes.
     */
    public byte[] getPassCode() {
        return this.passCode;
    }

    /**
     * Returns fixed text so the pass code bytes do not appear in string output such as logs.
     */
    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.passCode == null) {
            throw new IllegalArgumentException("pass code is null");
        }
        // Like the nonce, the pass code must be exactly 32 bytes long.
        if (32 != this.passCode.length) {
            throw new IllegalArgumentException("pass code is invalid");
        }
    }

    public static final class Builder {
        private final byte[] passCode;

        private Builder(byte[] passCode) {
            this.passCode = passCode;
        }

        public TlvPassCode build() {
            TlvPassCode tlvPassCode = new TlvPassCode(this);
            tlvPassCode.validate();
            return tlvPassCode;
        }
    }
}
