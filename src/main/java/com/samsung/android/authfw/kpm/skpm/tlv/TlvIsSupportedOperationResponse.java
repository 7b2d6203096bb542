/*
 * Carries the answer to the support query as an outer TLV under tag 13057. It holds a status code
 * element and, only when that status is 0, a supported-flag element after it. The status drives
 * every method: decoding reads the status first and reads the flag only on 0, encode writes the
 * flag only on 0, and validate demands the flag only on 0. On any other status the flag stays null
 * and is neither read nor written.
 */
package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvIsSupportedOperationResponse implements Tlv {
    private static final short sTag = 13057;
    /**
     * This field is not final because it is set only when the status is 0. Callers must check the
     * status before relying on getTlvIsSupported.
     */
    private TlvIsSupported tlvIsSupported;
    private final TlvStatusCode tlvStatusCode;

    public static final class Builder {
        private TlvIsSupported tlvIsSupported;
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvIsSupportedOperationResponse build() {
            TlvIsSupportedOperationResponse tlvIsSupportedOperationResponse = new TlvIsSupportedOperationResponse(this);
            tlvIsSupportedOperationResponse.validate();
            return tlvIsSupportedOperationResponse;
        }

        /**
         * This setter is optional, and build accepts it left unset only when the status code is
         * nonzero.
         */
        public Builder setTlvIsSupported(TlvIsSupported tlvIsSupported) {
            this.tlvIsSupported = tlvIsSupported;
            return this;
        }
    }

    private TlvIsSupportedOperationResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvIsSupported = builder.tlvIsSupported;
    }

    public TlvIsSupportedOperationResponse(byte[] encoded) {
        TlvDecoder newDecoder = TlvDecoder.newDecoder(sTag, encoded);
        // The status element must come first in the encoded value, because the second getTlv call
        // is made only after its code is known.
        this.tlvStatusCode = new TlvStatusCode(newDecoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvIsSupported = new TlvIsSupported(newDecoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder newEncoder = TlvEncoder.newEncoder(sTag);
        newEncoder.putValue(this.tlvStatusCode.encode());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            newEncoder.putValue(this.tlvIsSupported.encode());
        }
        return newEncoder.encode();
    }

    public TlvIsSupported getTlvIsSupported() {
        return this.tlvIsSupported;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        TlvStatusCode tlvStatusCode = this.tlvStatusCode;
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();
        if (this.tlvStatusCode.getStatusCode() == 0) {
            TlvIsSupported tlvIsSupported = this.tlvIsSupported;
            if (tlvIsSupported == null) {
                throw new IllegalArgumentException("tlvIsSupported is null");
            }
            tlvIsSupported.validate();
        }
    }
}
