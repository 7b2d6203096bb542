package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

/**
 * Class containing SKPM Provisioning response tlv.
 */
public class TlvSkpmProvisioningResponse implements Tlv {
    private static final short sTag = 0x3302;
    private final TlvStatusCode tlvStatusCode;
    /**
     * These two are not final because they stay null whenever the status code is nonzero.
     */
    private TlvCertificate tlvCertificate;
    private TlvWrappedKey tlvWrappedKeyhandle;

    private TlvSkpmProvisioningResponse(Builder builder) {
        this.tlvStatusCode = Builder.extractStatusCode(builder);
        this.tlvCertificate = Builder.extractTlvCertificate(builder);
        this.tlvWrappedKeyhandle = Builder.extractTlvWrappedKeyhandle(builder);
    }

    /**
     * Creates a new instance of TlvSkpmProvisioningResponse using parameter bytes.
     *
     * @param bytes bytes to build the TlvSkpmProvisioningResponse object
     */
    public TlvSkpmProvisioningResponse(byte[] bytes) {
        TlvDecoder decoder = TlvDecoder
                .newDecoder(sTag, bytes);
        // The status code must be read first, because its value decides whether any more TLVs
        // follow.
        this.tlvStatusCode
                = new TlvStatusCode(decoder.getTlv());

        // Certificate and wrapped key are present only for status code 0.
        if (tlvStatusCode.getStatusCode() == 0) {
            // The certificate comes before the wrapped key; encode() writes them in the same
            // order.
            this.tlvCertificate
                    = new TlvCertificate(decoder.getTlv());

            this.tlvWrappedKeyhandle
                    = new TlvWrappedKey(decoder.getTlv());
        }
    }

    /**
     * Creates a Builder object of type Builder.
     *
     * @param tlvStatusCode value to be setted in returned Builer object
     * @return newly created builder object
     */
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder
                .newEncoder(sTag)
                // tlvStatusCode is never null on this line.
                .putValue(this.tlvStatusCode.encode());

        // This matches the decoder. A nonzero status writes only the status TLV and drops a
        // certificate or wrapped key set on the builder. With status 0 both must be non-null,
        // which build() ensures through validate().
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvCertificate.encode());
            encoder.putValue(this.tlvWrappedKeyhandle.encode());
        }
        return encoder.encode();
    }

    /**
     * Getter method.
     * 
     * @return tlvCertificate
     */
    public TlvCertificate getTlvCertificate() {
        // This is null whenever the status code is nonzero.
        return tlvCertificate;
    }

    /**
     * Getter method.
     * 
     * @return tlvStatusCode
     */
    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    /**
     * Getter method.
     * 
     * @return tlvWrappedKey
     */
    public TlvWrappedKey getTlvWrappedKeyhandle() {
        return tlvWrappedKeyhandle;
    }

    @Override
    public String toString() {
        // The object contains hidden field
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();

        // A nonzero status needs nothing more. Status 0 needs both parts, and each one is
        // validated in turn.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvCertificate == null) {
                throw new IllegalArgumentException("tlvCertificate is null");
            }
            this.tlvCertificate.validate();

            if (this.tlvWrappedKeyhandle == null) {
                throw new IllegalArgumentException("tlvWrappedKeyhandle is null");
            }
            this.tlvWrappedKeyhandle.validate();
        }
    }

    /**
     * Builder object.
     */
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvCertificate tlvCertificate;
        private TlvWrappedKey tlvWrappedKeyhandle;

        /**
         * Only the status code is required up front. The certificate and wrapped key are optional
         * setters and are checked only at build().
         */
        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        private static TlvCertificate extractTlvCertificate(Builder builder) {
            return builder.tlvCertificate;
        }

        private static TlvStatusCode extractStatusCode(Builder builder) {
            return builder.tlvStatusCode;
        }

        private static TlvWrappedKey extractTlvWrappedKeyhandle(Builder builder) {
            return builder.tlvWrappedKeyhandle;
        }

        /**
         * Create TlvSkpmProvisioningResponse object.
         * 
         * @return newly created TlvSkpmProvisioningResponse object
         */
        public TlvSkpmProvisioningResponse build() {
            TlvSkpmProvisioningResponse response = new TlvSkpmProvisioningResponse(this);
            // Validation runs after construction, so setting either part after build() has no
            // effect on the returned object.
            response.validate();
            return response;
        }

        /**
         * Setter method.
         * 
         * @param tlvCertificate Tlv Certificate
         * @return current builder object with tlvCertificate set
         */
        public Builder setTlvCertificate(TlvCertificate tlvCertificate) {
            this.tlvCertificate = tlvCertificate;
            return this;
        }

        /**
         * Setter method.
         * 
         * @param tlvWrappedKeyhandle Tlv Wrapped key
         * @return current builder object with wrapped key set
         */
        public Builder setTlvWrappedKeyhandle(TlvWrappedKey tlvWrappedKeyhandle) {
            this.tlvWrappedKeyhandle = tlvWrappedKeyhandle;
            return this;
        }
    }
}
