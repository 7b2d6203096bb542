/*
 * Holds a response made of a status code TLV and, for a zero status, a wrapped autofill secret key
 * followed by a wrapped pass key secret key, inside an outer TLV using tag sTag. The byte-array
 * constructor reads the status first. With a zero status it always reads the autofill key, and it
 * reads the pass key only when the next tag is 10596, leaving it null otherwise. Builder sets the
 * keys through setters, and build() runs validate(), which for a zero status requires both keys.
 * TlvEncoder here is imported from the common.tz.tlv package.
 */
package com.samsung.android.authfw.trustzone.tlv;

import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvRecoverUserKeysResponse implements Tlv {
    private static final short sTag = (short)14136;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Null whenever the status code is non-zero.
     */
    private TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey;
    /**
     * Null for a non-zero status, and also for a zero status when the decoded bytes do not carry
     * its tag.
     */
    private TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey;

    private TlvRecoverUserKeysResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvWrappedAutofillSecretKey = builder.tlvWrappedAutofillSecretKey;
        this.tlvWrappedPassKeySecretKey = builder.tlvWrappedPassKeySecretKey;
    }

    /**
     * Decoded responses are not passed through validate(), so the optional pass key can be null
     * here even with a zero status.
     */
    public TlvRecoverUserKeysResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvWrappedAutofillSecretKey = new TlvWrappedAutofillSecretKey(decoder.getTlv());
            // The pass key secret key is only present when its tag follows
            if (decoder.isTag((short)10596)) {
                this.tlvWrappedPassKeySecretKey = new TlvWrappedPassKeySecretKey(decoder.getTlv());
            } else {
                this.tlvWrappedPassKeySecretKey = null;
            }
        }

    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        // A zero status writes both keys, autofill first, in the order the byte-array constructor
        // reads them.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvWrappedAutofillSecretKey.encode());
            encoder.putValue(this.tlvWrappedPassKeySecretKey.encode());
        }

        return encoder.encode();
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public TlvWrappedAutofillSecretKey getTlvWrappedAutofillSecretKey() {
        return this.tlvWrappedAutofillSecretKey;
    }

    public TlvWrappedPassKeySecretKey getTlvWrappedPassKeySecretKey() {
        return this.tlvWrappedPassKeySecretKey;
    }

    /**
     * Fixed text keeps the wrapped key material out of toString() output.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            this.tlvStatusCode.validate();
            // A non-zero status needs neither key, while a zero status needs both. A decoded
            // response whose pass key tag was absent would therefore fail this check.
            if (this.tlvStatusCode.getStatusCode() == 0) {
                if (this.tlvWrappedAutofillSecretKey == null) {
                    throw new IllegalArgumentException("tlvWrappedAutofillSecretKey is null");
                } else {
                    this.tlvWrappedAutofillSecretKey.validate();
                    if (this.tlvWrappedPassKeySecretKey == null) {
                        throw new IllegalArgumentException("tlvWrappedPassKeySecretKey is null");
                    } else {
                        this.tlvWrappedPassKeySecretKey.validate();
                    }
                }
            }

        }
    }

    /**
     * The status code is fixed when the Builder is created, and the two keys are optional setters
     * checked only when build() validates.
     */
    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey;
        private TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvWrappedAutofillSecretKey(TlvWrappedAutofillSecretKey tlvWrappedAutofillSecretKey) {
            this.tlvWrappedAutofillSecretKey = tlvWrappedAutofillSecretKey;
            return this;
        }

        public Builder setTlvWrappedPassKeySecretKey(TlvWrappedPassKeySecretKey tlvWrappedPassKeySecretKey) {
            this.tlvWrappedPassKeySecretKey = tlvWrappedPassKeySecretKey;
            return this;
        }

        /**
         * Validation here means a built response with status 0 always carries both keys.
         */
        public TlvRecoverUserKeysResponse build() {
            TlvRecoverUserKeysResponse tlvRecoverUserKeysResponse = new TlvRecoverUserKeysResponse(this);
            tlvRecoverUserKeysResponse.validate();
            return tlvRecoverUserKeysResponse;
        }
    }
}
