/*
 * Holds the reply to a verify-passcode command as a tag 0x3703 element and converts it to and from
 * bytes. A status code leads. When the status is 0, a crypto verify token follows, then optionally
 * a device key handle and a provision assertion, in that order. The byte constructor, encode and
 * validate all gate the extra fields on the status being 0, so for any other status only the
 * status itself is carried or checked.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyPassCodeResponse implements Tlv {

    private static final short sTag = (short) 0x3703;

    /**
     * Only the status is final. The other fields stay null when the status is non-zero or when the
     * optional elements are absent.
     */
    private final TlvStatusCode tlvStatusCode;
    private TlvCryptoVerifyToken tlvCryptoVerifyToken;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private TlvProvisionAssertion tlvProvisionAssertion;

    public static final class Builder {

        private final TlvStatusCode tlvStatusCode;
        private TlvCryptoVerifyToken tlvCryptoVerifyToken;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private TlvProvisionAssertion tlvProvisionAssertion;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        /**
         * Runs validate on the new object, so the caller gets either a checked instance or an
         * exception.
         */
        public TlvVerifyPassCodeResponse build() {
            TlvVerifyPassCodeResponse that = new TlvVerifyPassCodeResponse(this);
            that.validate();
            return that;
        }

        public Builder setTlvCryptoVerifyToken(TlvCryptoVerifyToken tlvCryptoVerifyToken) {
            this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
            return this;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public Builder setTlvProvisionAssertion(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }
    }

    private TlvVerifyPassCodeResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
    }

    /**
     * With a status of 0, the token is read unconditionally. The two optional elements are read
     * only when the next tag matches: 10500 for the device key handle and 14598 for the provision
     * assertion. These are the same tags the verify-passcode command uses for those types.
     */
    public TlvVerifyPassCodeResponse(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvCryptoVerifyToken = new TlvCryptoVerifyToken(tlvDecoder.getTlv());
            if (tlvDecoder.isTag((short) 10500)) {
                this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(tlvDecoder.getTlv());
            }
            if (tlvDecoder.isTag((short) 14598)) {
                this.tlvProvisionAssertion = new TlvProvisionAssertion(tlvDecoder.getTlv());
            }
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());

        // A non-zero status encodes the status alone, even if the builder was given other fields.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvEncoder.putValue(tlvCryptoVerifyToken.encode());
            if (tlvDeviceKeyHandle != null) {
                tlvEncoder.putValue(tlvDeviceKeyHandle.encode());
            }
            if (tlvProvisionAssertion != null) {
                tlvEncoder.putValue(tlvProvisionAssertion.encode());
            }
        }

        return tlvEncoder.encode();
    }

    public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
        return tlvCryptoVerifyToken;
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        // Returns fixed text so that the token and handle bytes never appear in string form.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        // With a status of 0, the token's own validate runs, while the handle and assertion are
        // checked only when present. For any other status, nothing beyond the status is checked.
        if (tlvStatusCode.getStatusCode() == 0) {
            tlvCryptoVerifyToken.validate();
            if (tlvDeviceKeyHandle != null) {
                tlvDeviceKeyHandle.validate();
            }
            if (tlvProvisionAssertion != null) {
                tlvProvisionAssertion.validate();
            }
        }
    }
}
