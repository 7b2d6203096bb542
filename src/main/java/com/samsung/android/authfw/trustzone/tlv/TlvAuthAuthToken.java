/*
 * Wraps the authAuthToken bytes as one tagged element; encode writes them unchanged under the tag,
 * and the byte-array constructor reads them back. build validates, requiring a non-null, non-empty
 * array of any length, while decoding skips validation.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvAuthAuthToken implements Tlv {
    private final byte[] authAuthToken;
    private static final short sTag = (short) 0x291D; // Tag: 10525

    private TlvAuthAuthToken(Builder builder) {
        authAuthToken = builder.authAuthToken;
    }

    public TlvAuthAuthToken(byte[] valueArray) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, valueArray);
        authAuthToken = decoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(authAuthToken);
        return encoder.encode();
    }

    public static Builder newBuilder(byte[] authAuthToken) {
        return new Builder(authAuthToken);
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Length 1 passes and length 0 fails; unlike the access token, there is no exact or upper
        // length rule.
        if (authAuthToken == null || authAuthToken.length == 0)
            throw new IllegalArgumentException("authAuthToken is invalid");
    }

    /**
     * Returns the stored array itself, so changes a caller makes show up in later encode output.
     */
    public byte[] getAuthAuthToken() {
        return authAuthToken;
    }

    public static final class Builder {
        private final byte[] authAuthToken;

        private Builder(byte[] authAuthToken) {
            this.authAuthToken = authAuthToken;
        }

        public TlvAuthAuthToken build() {
            TlvAuthAuthToken tlv = new TlvAuthAuthToken(this);
            tlv.validate();
            return tlv;
        }
    }
}
