/*
 * Holds the authVerifyToken bytes as a single tagged element, encoded unchanged under its tag and
 * decoded back through the byte-array constructor. Only build runs validate, which accepts any
 * non-null, non-empty array; decoded instances are left unchecked.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAuthVerifyToken implements Tlv {
    private final byte[] authVerifyToken;
    private static final short sTag = (short) 0x291F; // Tag: 10527

    private TlvAuthVerifyToken(Builder builder) {
        authVerifyToken = builder.authVerifyToken;
    }

    public TlvAuthVerifyToken(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        authVerifyToken = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(authVerifyToken);
        return encoder.encode();
    }

    public static Builder newBuilder(byte[] authVerifyToken) {
        return new Builder(authVerifyToken);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and empty input share one message, so a zero-length token and a missing one both
        // report as invalid.
        if (authVerifyToken == null || authVerifyToken.length == 0)
            throw new IllegalArgumentException("authVerifyToken is invalid");
    }

    public byte[] getAuthVerifyToken() {
        return authVerifyToken;
    }

    public static final class Builder {
        private final byte[] authVerifyToken;

        /**
         * The caller's array is kept by reference, not copied, so later edits to it, before or
         * after build, change the token.
         */
        private Builder(byte[] authVerifyToken) {
            this.authVerifyToken = authVerifyToken;
        }

        public TlvAuthVerifyToken build() {
            TlvAuthVerifyToken tlv = new TlvAuthVerifyToken(this);
            tlv.validate();
            return tlv;
        }
    }
}
