/*
 * Holds one byte array as a tagged record under tag 0x291A. It is created either through the
 * builder, which validates, or by decoding bytes with TlvDecoder, which does not validate. encode
 * passes the value to TlvEncoder under the same tag.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * Single-value record under tag 0x291A holding the algorithm bytes as they are.
 */
public class TlvCryptoAlgorithm implements Tlv {
    private final static short sTag = 0x291A;

    public static final class Builder {
        private final byte[] cryptoAlgorithm;

        private Builder(byte[] cryptoAlgorithm) {
            this.cryptoAlgorithm = cryptoAlgorithm;
        }

        /**
         * validate runs right after construction, so a null or empty array throws before the
         * caller gets the object.
         */
        public TlvCryptoAlgorithm build() {
            TlvCryptoAlgorithm tlvCryptoAlgorithm = new TlvCryptoAlgorithm(this);
            tlvCryptoAlgorithm.validate();
            return tlvCryptoAlgorithm;
        }
    }

    public static Builder newBuilder(
        byte[] cryptoAlgorithm) {
        return new Builder(
            cryptoAlgorithm);
    }

    private TlvCryptoAlgorithm(Builder builder) {
        this.cryptoAlgorithm = builder.cryptoAlgorithm;
    }

    private final byte[] cryptoAlgorithm;

    /**
     * Everything after the 4-byte header becomes the value. TlvDecoder throws if the tag or length
     * field does not match src, but an empty value is kept because validate is not called here.
     */
    public TlvCryptoAlgorithm(byte[] src) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, src);
        this.cryptoAlgorithm = tlvDecoder.getValue();
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(this.cryptoAlgorithm);
        return tlvEncoder.encode();
    }

    @Override
    public void validate() {
        if (this.cryptoAlgorithm == null) {
            throw new IllegalArgumentException("cryptoAlgorithm is null");
        }
        if (this.cryptoAlgorithm.length == 0) {
            throw new IllegalArgumentException("cryptoAlgorithm is invalid");
        }
    }

    /**
     * Returns the held array itself, so caller changes show up in later encode output.
     */
    public byte[] getCryptoAlgorithm() {
        return cryptoAlgorithm;
    }


    @Override
    public String toString() {
        return "hidden field";
    }
}
