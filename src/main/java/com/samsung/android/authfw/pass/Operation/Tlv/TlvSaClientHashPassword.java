/*
 * Wraps a single byte array, the client hash password, as the whole value of one element with a
 * fixed tag. Instances come either from newBuilder, whose build step validates, or from the
 * byte-array constructor, which takes the decoder's raw value and skips validation.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSaClientHashPassword implements Tlv {
    private static final short sTag = (short) 0x2927;

    private final byte[] saClientHashPassword;

    private TlvSaClientHashPassword(Builder builder) {
        saClientHashPassword = builder.saClientHashPassword;
    }

    public static final class Builder {
        private final byte[] saClientHashPassword;

        /**
         * This constructor is private, so newBuilder is the only way to obtain a Builder.
         */
        private Builder(byte[] saClientHashPassword) {
            this.saClientHashPassword = saClientHashPassword;
        }

        public TlvSaClientHashPassword build() {
            TlvSaClientHashPassword tlvSaClientHashPassword = new TlvSaClientHashPassword(this);
            tlvSaClientHashPassword.validate();
            return tlvSaClientHashPassword;
        }
    }

    public TlvSaClientHashPassword(byte[] bytes) {
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, bytes);
        // Takes the raw value bytes with getValue rather than getTlv, because this element holds
        // data directly instead of nested children.
        saClientHashPassword = decoder.getValue();
    }

    public static Builder newBuilder(byte[] saClientHashPassword) {
        return new Builder(saClientHashPassword);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(saClientHashPassword);
        return encoder.encode();
    }

    public byte[] getSaClientHashPassword() { return saClientHashPassword; }

    @Override
    public String toString() { return "hidden field"; }

    @Override
    public void validate() {
        // Only null is rejected, so an empty array passes. The message text refers to a nonce, not
        // to this field.
        if (saClientHashPassword == null) {
            throw new IllegalArgumentException("sa server nonce is null");
        }
    }
}
