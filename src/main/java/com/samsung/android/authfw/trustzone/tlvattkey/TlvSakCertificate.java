package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * SAK Certificate
 * <pre>
 * Payload structure:
 *  byte[](SAK Certificate)
 * </pre>
 */
public class TlvSakCertificate implements Tlv {
    private static final byte sTag = Tag.TAG_SAK_CERTIFICATE;
    /**
     * Kept by reference from the builder, and the getter returns the same array, so changes by
     * either side show up in encode().
     */
    private final byte[] sakCertificate;

    private TlvSakCertificate(Builder builder) {
        sakCertificate = builder.sakCertificate;
    }

    public static Builder newBuilder(byte[] sakCertificate) {
        return new Builder(sakCertificate);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    @Override
    public byte[] encode() {
        // The value length goes in a 2-byte field, and the whole TLV must fit the encoder's
        // 10240-byte buffer.
        return TlvEncoder.newEncoder(sTag)
                .putValue(sakCertificate)
                .encode();
    }

    public byte[] getSakCertificate() {
        return sakCertificate;
    }

    /**
     * Validate all the data.
     *
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        // Null and empty are both rejected. build() always runs this check.
        if (sakCertificate == null || sakCertificate.length == 0) {
            throw new IllegalArgumentException("sakCertificate is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final byte[] sakCertificate;

        private Builder(byte[] sakCertificate) {
            this.sakCertificate = sakCertificate;
        }

        public TlvSakCertificate build() {
            TlvSakCertificate result = new TlvSakCertificate(this);
            result.validate();
            return result;
        }
    }
}
