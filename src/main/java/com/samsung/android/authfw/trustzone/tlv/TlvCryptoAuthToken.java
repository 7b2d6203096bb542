/*
 * Holds one byte array under tag 0x2912. It is created through the validating builder or decoded
 * from bytes, and is written back through TlvEncoder under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCryptoAuthToken implements Tlv {
    private final static short sTag = 0x2912;

    public static final class Builder {
        private final byte[] cryptoAuthToken;

        private Builder(byte[] cryptoAuthToken) {
            this.cryptoAuthToken = cryptoAuthToken;
        }

        public TlvCryptoAuthToken build() {
            TlvCryptoAuthToken tlvCryptoAuthToken = new TlvCryptoAuthToken(this);
            tlvCryptoAuthToken.validate();
            return tlvCryptoAuthToken;
        }
    }

    public static Builder newBuilder(
        byte[] cryptoAuthToken) {
        return new Builder(
            cryptoAuthToken);
    }

    private TlvCryptoAuthToken(Builder builder) {
        this.cryptoAuthToken = builder.cryptoAuthToken;
    }

    private final byte[] cryptoAuthToken;

    /**
     * The value is the rest of src after the header check in TlvDecoder. validate is not called,
     * so an empty value decoded here is accepted.
     */
    public TlvCryptoAuthToken(byte[] src) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, src);
        this.cryptoAuthToken = tlvDecoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(this.cryptoAuthToken);
        return tlvEncoder.encode();
    }

    @Override
    public void validate() {
        // One check covers both null and zero length, so either case throws the same
        // IllegalArgumentException.
        if (this.cryptoAuthToken == null || this.cryptoAuthToken.length == 0) {
            throw new IllegalArgumentException("cryptoAuthToken is invalid");
        }
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getCryptoAuthToken() {
        return cryptoAuthToken;
    }


    @Override
    public String toString() {
        return "hidden field";
    }
}
