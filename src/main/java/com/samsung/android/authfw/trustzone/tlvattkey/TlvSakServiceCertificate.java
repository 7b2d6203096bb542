package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * SAK Service Certificate
 * <pre>
 * Payload structure:
 *  byte[](SAK Service Certificate)
 * </pre>
 */
public class TlvSakServiceCertificate implements Tlv {
    private static final byte sTag = Tag.TAG_SAK_SERVICE_CERTIFICATE;
    /**
     * Kept by reference from the builder, and the getter returns the same array, so changes by
     * either side show up in encode().
     */
    private final byte[] sakServiceCertificate;

    private TlvSakServiceCertificate(Builder builder) {
        sakServiceCertificate = builder.sakServiceCertificate;
    }

    public static Builder newBuilder(byte[] sakServiceCertificate) {
        return new Builder(sakServiceCertificate);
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
                .putValue(sakServiceCertificate)
                .encode();
    }

    public byte[] getSakServiceCertificate() {
        return sakServiceCertificate;
    }

    /**
     * Validate all the data.
     *
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        // Null and empty are both rejected. build() always runs this check before returning an
        // instance.
        if (sakServiceCertificate == null || sakServiceCertificate.length == 0) {
            throw new IllegalArgumentException("sakServiceCertificate is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final byte[] sakServiceCertificate;

        private Builder(byte[] sakServiceCertificate) {
            this.sakServiceCertificate = sakServiceCertificate;
        }

        public TlvSakServiceCertificate build() {
            TlvSakServiceCertificate result = new TlvSakServiceCertificate(this);
            result.validate();
            return result;
        }
    }
}
