/*
 * Wraps a verify token byte array as a single-value TLV under tag 0x291F. It is used as a child of
 * the attest-key and sign commands. Only the Builder path enforces the non-null, non-empty rule.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvAuthVerifyToken implements Tlv {
    private final byte[] authVerifyToken;

    private static final short sTag = 0x291F;

    private TlvAuthVerifyToken(Builder builder) {
        this.authVerifyToken = builder.authVerifyToken;
    }

    /**
     * Takes the decoded value as is, without validation.
     */
    public TlvAuthVerifyToken(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.authVerifyToken = decoder.getValue();
    }

    public static Builder newBuilder(byte[] authVerifyToken) {
        return new Builder(authVerifyToken);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The field is the array passed to the Builder, with no copy made.
        encoder.putValue(this.authVerifyToken);
        return encoder.encode();
    }

    /**
     * Returns the internal array, so callers must not change it if they expect encode output to
     * stay the same.
     */
    public byte[] getAuthVerifyToken() {
        return this.authVerifyToken;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        //AuthVerifyToken
        if (this.authVerifyToken == null || this.authVerifyToken.length == 0) {
            throw new IllegalArgumentException("authVerifyToken is invalid");
        }
    }


    public final static class Builder {
        private final byte[] authVerifyToken;

        private Builder(byte[] authVerifyToken) {
            this.authVerifyToken = authVerifyToken;
        }

        /**
         * Runs validate before returning, so a built token is never null or empty.
         */
        public TlvAuthVerifyToken build() {
            TlvAuthVerifyToken tlvauthVerifyToken = new TlvAuthVerifyToken(this);
            tlvauthVerifyToken.validate();
            return tlvauthVerifyToken;
        }

    }
}
