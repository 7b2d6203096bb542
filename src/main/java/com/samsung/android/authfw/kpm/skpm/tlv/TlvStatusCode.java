package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

/**
 * Tlv holding a status code as uint16.
 */
public class TlvStatusCode implements Tlv {
    private static final short sTag = 0x2902;
    /**
     * This is a boxed Short so validate() can test for null; getStatusCode() unboxes it.
     */
    private final Short statusCode;

    private TlvStatusCode(Builder builder) {
        this.statusCode = Builder.extractStatusCode(builder);
    }

    /**
     * Creates a new instance of TlvStatusCode using parameter bytes.
     *
     * @param bytes bytes to build the TlvStatusCode object
     */
    public TlvStatusCode(byte[] bytes) {
        // The uint16 is held as a signed short, so wire values above 32767 read as negative;
        // 0xFFFF becomes -1. No validate() runs on this path.
        this.statusCode = TlvDecoder
                .newDecoder(sTag, bytes)
                .getUint16();
    }

    /**
     * Creates a Builder object of type Builder.
     *
     * @param statusCode value to be setted in returned Builer object
     * @return newly created builder object
     */
    public static Builder newBuilder(short statusCode) {
        return new Builder(statusCode);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putUint16(statusCode)
                .encode();
    }

    /**
     * Getter method.
     * 
     * @return statusCode
     */
    public short getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // The object contains hidden field
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.statusCode == null) {
            throw new IllegalArgumentException("statusCode is null");
        }

        // Only codes that StatusCode.contains accepts pass; the bytes constructor never reaches
        // this check.
        if (!StatusCode.contains(this.statusCode)) {
            throw new IllegalArgumentException("statusCode is invalid");
        }
    }

    /**
     * Builder object.
     */
    public static final class Builder {
        private final Short statusCode;

        /**
         * The primitive parameter means builder-made instances never hold null, so for them the
         * null check in validate() cannot fail.
         */
        private Builder(short statusCode) {
            this.statusCode = statusCode;
        }

        private static Short extractStatusCode(Builder builder) {
            return builder.statusCode;
        }

        /**
         * Creates a TlvStatusCode object.
         * 
         * @return newly created TlvStatusCode object
         */
        public TlvStatusCode build() {
            TlvStatusCode tlvStatusCode = new TlvStatusCode(this);
            tlvStatusCode.validate();
            return tlvStatusCode;
        }
    }
}
