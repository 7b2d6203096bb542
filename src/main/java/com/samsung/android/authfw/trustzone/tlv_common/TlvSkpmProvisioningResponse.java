/*
 * Encodes and decodes a provisioning response as one outer TLV that wraps child TLVs: a status
 * code child always comes first, and certificate and wrapped-key children follow only when the
 * status is 0. The byte-array constructor takes the children from a TlvDecoder in that fixed
 * order, and encode writes them back through TlvEncoder in the same order, so the two stay in
 * step. Instances made by the Builder are checked by validate before they are returned. The
 * byte-array constructor does not call validate.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

/**
 * Skpm Provisioning Response TLV
 * <pre>
 * Payload structure:
 *      status code
 *      if statusCode == 0 {
 *          certificate
 *          wrapped key
 *      }
 * </pre>
 */
public class TlvSkpmProvisioningResponse implements Tlv {
    private static final short sTag = (short) 0x3302;
    /**
     * Always set, by either constructor, and read first because its value decides which other
     * children exist.
     */
    private final TlvStatusCode tlvStatusCode;

    /**
     * Left null when the status is non-zero, in both the decoded and the built forms, so the
     * getters can return null.
     */
    private TlvCertificate tlvCertificate;
    private TlvWrappedKey tlvWrappedKeyhandle;

    private TlvSkpmProvisioningResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvCertificate = builder.tlvCertificate;
        tlvWrappedKeyhandle = builder.tlvWrappedKeyhandle;
    }

    /**
     * Construct object with given byte array.
     *
     * @param value The returned object will be generated from this value.
     */
    public TlvSkpmProvisioningResponse(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // A non-zero status stops decoding after the first child, so a payload that carries only a
        // status is accepted.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvCertificate = new TlvCertificate(decoder.getTlv());
            tlvWrappedKeyhandle = new TlvWrappedKey(decoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());

        // Repeats the decoding condition so that encoding and then decoding gives back the same
        // set of children. Under a non-zero status, any certificate or key set on the builder is
        // dropped here.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvCertificate.encode());
            encoder.putValue(tlvWrappedKeyhandle.encode());
        }
        return encoder.encode();
    }


    public TlvCertificate getTlvCertificate() {
        return tlvCertificate;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    public TlvWrappedKey getTlvWrappedKeyhandle() {
        return tlvWrappedKeyhandle;
    }

    @Override
    public String toString() {
        // Returns fixed text and none of the field contents.
        return "hidden field";
    }

    /**
     * Validate all the data.
     * <p>
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            tlvStatusCode.validate();
        }

        // The certificate and key are required only when the status is 0. With any other status
        // they are neither checked nor encoded.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvCertificate == null) {
                throw new IllegalArgumentException("tlvCertificate is null");
            } else {
                tlvCertificate.validate();
            }

            if (tlvWrappedKeyhandle == null) {
                throw new IllegalArgumentException("tlvWrappedKeyhandle is null");
            } else {
                tlvWrappedKeyhandle.validate();
            }
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;

        private TlvCertificate tlvCertificate;
        private TlvWrappedKey tlvWrappedKeyhandle;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Checks the new object before returning it, so a status-0 response without a certificate
         * or key fails here with IllegalArgumentException.
         */
        public TlvSkpmProvisioningResponse build() {
            TlvSkpmProvisioningResponse result = new TlvSkpmProvisioningResponse(this);
            result.validate();
            return result;
        }

        /**
         * Optional and chainable, and it only matters when the status code passed to newBuilder is
         * 0.
         */
        public Builder setTlvCertificate(TlvCertificate tlvCertificate) {
            this.tlvCertificate = tlvCertificate;
            return this;
        }

        public Builder setTlvWrappedKeyhandle(TlvWrappedKey tlvWrappedKeyhandle) {
            this.tlvWrappedKeyhandle = tlvWrappedKeyhandle;
            return this;
        }
    }
}
