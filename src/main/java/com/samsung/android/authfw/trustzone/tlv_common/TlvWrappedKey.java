package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

/**
 * WrappedKey TLV
 * <pre>
 * Payload structure:
 *  byte[](wrapped_key_handle)
 * </pre>
 */
public class TlvWrappedKey implements Tlv {
    private static final short sTag = (short) 0x2904;
    /**
     * On the builder path the caller's array is kept as is, and getWrappedKey returns that same
     * array, so later changes to it show in encode().
     */
    private final byte[] wrappedKey;

    private TlvWrappedKey(Builder builder) {
        wrappedKey = builder.wrappedKey;
    }

    /**
     * Construct object with given byte array.
     *
     * @param value The returned object will be generated from this value.
     */
    public TlvWrappedKey(byte[] value) {
        wrappedKey = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] wrappedKey) {
        return new Builder(wrappedKey);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(wrappedKey)
                .encode();
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    @Override
    public String toString() {
        // Returns a fixed string so the key bytes never reach logs through toString.
        return "hidden field";
    }

    /**
     * Validate all the data.
     * <p>
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        // Null and empty keys are both rejected. build() always runs this check.
        if (wrappedKey == null || wrappedKey.length == 0) {
            throw new IllegalArgumentException("wrappedKey is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final byte[] wrappedKey;

        private Builder(byte[] wrappedKey) {
            this.wrappedKey = wrappedKey;
        }

        public TlvWrappedKey build() {
            TlvWrappedKey result = new TlvWrappedKey(this);
            result.validate();
            return result;
        }
    }
}
