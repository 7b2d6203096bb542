/*
 * Wraps a pass code as a single TLV element under tag 0x2901, created through newBuilder and
 * build, which validates, or decoded from received bytes without validation.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvPassCode implements Tlv {
    private final byte[] passCode;

    /**
     * Keeps a reference to the builder's array rather than a copy, so later changes to the
     * caller's array show through getPassCode and encode.
     */
    private TlvPassCode(Builder builder) {
        // List Data
        passCode = builder.passCode;
    }

    public TlvPassCode(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        passCode = decoder.getValue();
    }

    public static Builder newBuilder(
            byte[] passCode
    ) {
        return new Builder(
                passCode
        );
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
        encoder.putValue(passCode);
        return encoder.encode();
    }

    public byte[] getPassCode() {
        return passCode;
    }

    @Override
    public void validate() {
        if (passCode == null) {
            throw new IllegalArgumentException("pass code is null");
        }
        // Exactly 32 bytes are accepted; unlike the nonce check, the message omits the actual
        // length.
        if (32 != passCode.length) {
            throw new IllegalArgumentException("pass code is invalid");
        }
    }

    public static final class Builder {
        private final byte[] passCode;

        private Builder(
                byte[] passCode
        ) {
            this.passCode = passCode;
        }

        public TlvPassCode build() {
            TlvPassCode object = new TlvPassCode(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = (short) 0x2901;
}
