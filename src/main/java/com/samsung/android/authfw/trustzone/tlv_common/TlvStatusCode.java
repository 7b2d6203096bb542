package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.StatusCode;
import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

/**
 * StatusCode TLV
 * <pre>
 * Payload structure:
 *  uint16(status code)
 * </pre>
 */
public class TlvStatusCode implements Tlv {
    private static final short sTag = (short) 0x2902;
    /**
     * Boxed so validate() can report a missing value. The builder path always supplies one.
     */
    private final Short statusCode;

    private TlvStatusCode(Builder builder) {
        statusCode = builder.statusCode;
    }

    /**
     * Construct object with given byte array.
     *
     * @param value The returned object will be generated from this value.
     */
    public TlvStatusCode(byte[] value) {
        statusCode = TlvDecoder.newDecoder(sTag, value).getUint16();
    }

    public static Builder newBuilder(short statusCode) {
        return new Builder(statusCode);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putUint16(statusCode)
                .encode();
    }

    /**
     * Unboxes the stored value. A status of 0 is what TlvSkpmProvisioningResponse treats as
     * success.
     */
    public short getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // Returns a fixed string so the status value never reaches logs through toString.
        return "hidden field";
    }

    /**
     * Validate all the data.
     * <p>
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        if (statusCode == null) {
            throw new IllegalArgumentException("statusCode is null");
        } else if (!StatusCode.contains(statusCode)) {
            throw new IllegalArgumentException("statusCode is invalid");
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final Short statusCode;

        private Builder(short statusCode) {
            this.statusCode = statusCode;
        }

        public TlvStatusCode build() {
            TlvStatusCode result = new TlvStatusCode(this);
            result.validate();
            return result;
        }
    }
}
