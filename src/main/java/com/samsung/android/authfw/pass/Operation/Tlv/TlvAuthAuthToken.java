/*
 * Wraps an auth token byte array as a single-value TLV under tag 0x291d. Built instances are
 * checked to be non-null and non-empty, while decoded ones keep whatever value the decoder
 * returns.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvAuthAuthToken implements Tlv {
    private final byte[] authAuthToken;

    private static final short sTag = 0x291d;

    private TlvAuthAuthToken(Builder builder) {
        this.authAuthToken = builder.authAuthToken;
    }

    /**
     * No validate is called on this path, so a decoded empty token is accepted until someone calls
     * validate.
     */
    public TlvAuthAuthToken(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.authAuthToken = decoder.getValue();
    }

    public static Builder newBuilder(byte[] authAuthToken) {
        return new Builder(authAuthToken);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The array is written as held, with no copy made at construction or here.
        encoder.putValue(this.authAuthToken);
        return encoder.encode();
    }

    /**
     * Returns the internal array, so changing it changes what a later encode writes.
     */
    public byte[] getAuthAuthToken() {
        return this.authAuthToken;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        //AuthAuthToken
        if (this.authAuthToken == null || this.authAuthToken.length == 0) {
            throw new IllegalArgumentException("authAuthToken is invalid");
        }
    }


    public final static class Builder {
        private final byte[] authAuthToken;

        private Builder(byte[] authAuthToken) {
            this.authAuthToken = authAuthToken;
        }

        public TlvAuthAuthToken build() {
            TlvAuthAuthToken tlvauthAuthToken = new TlvAuthAuthToken(this);
            tlvauthAuthToken.validate();
            return tlvauthAuthToken;
        }

    }
}
