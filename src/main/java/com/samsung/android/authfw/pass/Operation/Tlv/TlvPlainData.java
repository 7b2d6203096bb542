/*
 * Carries a plain data payload as one TLV element. Builder.build rejects a null or oversized
 * payload, while the decoding constructor takes whatever value the decoder returns.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvPlainData implements Tlv {
    private static final short sTag = 0x2909;
    private final byte[] plainData;

    private TlvPlainData(Builder builder) {
        this.plainData = builder.plainData;
    }

    /**
     * Does not validate, so a decoded payload of 10240 bytes or more is not rejected here.
     */
    public TlvPlainData(byte[] encoded) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encoded);

        this.plainData = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] plainData) {
        return new Builder(plainData);
    }

    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);

        tlvEncoder.putValue(this.plainData);

        return tlvEncoder.encode();
    }

    public byte[] getPlainData() {
        return this.plainData;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        if (this.plainData == null) {
            throw new IllegalArgumentException("plainData is null");
        }
        // The bound is exclusive: 10239 bytes pass and 10240 throw. An empty array passes, since
        // only null and the upper bound are checked.
        if (10240 <= this.plainData.length) {
            throw new IllegalArgumentException("plainData is invalid");
        }
    }

    public static final class Builder {
        private final byte[] plainData;

        /**
         * Keeps the caller's array reference as given; validation waits until build.
         */
        private Builder(byte[] plainData) {
            this.plainData = plainData;
        }

        public TlvPlainData build() {
            TlvPlainData tlvPlainData = new TlvPlainData(this);
            tlvPlainData.validate();
            return tlvPlainData;
        }
    }
}
