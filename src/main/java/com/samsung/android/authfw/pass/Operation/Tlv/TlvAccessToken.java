/*
 * Carries an access token as one TLV under TAG_PASS_ACCESS_TOKEN, with the raw bytes as its value.
 * The builder validates before returning, but the byte-array constructor only decodes, so a parsed
 * token is checked only if validate is called.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvAccessToken implements Tlv {
    private final static short sTag = Tag.TAG_PASS_ACCESS_TOKEN;

    /**
     * The array is held by reference and not copied, so any changes the caller makes to it after
     * building show up in encode and getAccessToken.
     */
    private final byte[] accessToken;

    private TlvAccessToken(Builder builder) {
        this.accessToken = builder.accessToken;
    }

    public TlvAccessToken(final byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        this.accessToken = decoder.getValue();
    }

    public static Builder newBuilder(final byte[] accessToken) {
        return new Builder(accessToken);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.accessToken);

        return encoder.encode();
    }

    public byte[] getAccessToken() {
        return this.accessToken;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null is checked first so the length test never dereferences null; a 31-byte or 33-byte
        // token fails.
        if (null == this.accessToken) {
            throw new IllegalArgumentException("accessToken is null");
        } else if (32 != this.accessToken.length) {
            throw new IllegalArgumentException("accessToken is invalid");
        }
    }

    public static final class Builder {
        private final byte[] accessToken;

        private Builder(final byte[] accessToken) {
            this.accessToken = accessToken;
        }

        public TlvAccessToken build() {
            TlvAccessToken ret = new TlvAccessToken(this);
            ret.validate();
            return ret;
        }
    }
}
