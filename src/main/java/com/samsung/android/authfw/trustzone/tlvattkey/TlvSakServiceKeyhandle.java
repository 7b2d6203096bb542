package com.samsung.android.authfw.trustzone.tlvattkey;

/**
 * SAK Service Keyhandle
 * <pre>
 * Payload structure:
 *  byte[](SAK Service Keyhandle)
 * </pre>
 */
public class TlvSakServiceKeyhandle implements Tlv {
    private static final byte sTag = Tag.TAG_SAK_SERVICE_KEYHANDLE;
    /**
     * Kept by reference from the builder, and the getter returns the same array, so changes by
     * either side show up in encode().
     */
    private final byte[] sakServiceKeyhandle;

    private TlvSakServiceKeyhandle(Builder builder) {
        sakServiceKeyhandle = builder.sakServiceKeyhandle;
    }

    public static Builder newBuilder(byte[] sakServiceKeyhandle) {
        return new Builder(sakServiceKeyhandle);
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
                .putValue(sakServiceKeyhandle)
                .encode();
    }

    public byte[] getSakServiceKeyhandle() {
        return sakServiceKeyhandle;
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
        if (sakServiceKeyhandle == null || sakServiceKeyhandle.length == 0) {
            throw new IllegalArgumentException("sakServiceKeyhandle is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final byte[] sakServiceKeyhandle;

        private Builder(byte[] sakServiceKeyhandle) {
            this.sakServiceKeyhandle = sakServiceKeyhandle;
        }

        public TlvSakServiceKeyhandle build() {
            TlvSakServiceKeyhandle result = new TlvSakServiceKeyhandle(this);
            result.validate();
            return result;
        }
    }
}
