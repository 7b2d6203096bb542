package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

/**
 * Version TLV
 * <pre>
 * Payload structure:
 *  byte[](version)
 * </pre>
 */
public class TlvVersion implements Tlv {
    private static final short sTag = (short) 0x2907;
    /**
     * On the builder path the caller's array is kept as is, and getVersion returns that same
     * array, so later changes to it show in encode().
     */
    private final byte[] version;

    private TlvVersion(Builder builder) {
        version = builder.version;
    }

    /**
     * Construct object with given byte array.
     *
     * @param value The returned object will be generated from this value.
     */
    public TlvVersion(byte[] value) {
        version = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] version) {
        return new Builder(version);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(version)
                .encode();
    }

    public byte[] getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Returns a fixed string so the version bytes never reach logs through toString.
        return "hidden field";
    }

    /**
     * Validate all the data.
     * <p>
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        // Null and empty versions are both rejected. build() always runs this check.
        if (version == null || version.length == 0) {
            throw new IllegalArgumentException("isSupported is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final byte[] version;

        private Builder(byte[] version) {
            this.version = version;
        }

        public TlvVersion build() {
            TlvVersion result = new TlvVersion(this);
            result.validate();
            return result;
        }
    }
}
