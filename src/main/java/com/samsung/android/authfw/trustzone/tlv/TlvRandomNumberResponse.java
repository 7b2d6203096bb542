/*
 * Holds a response made of a status code TLV and, only when that status code is zero, a random
 * number TLV, both nested inside an outer TLV using tag sTag. Received bytes go through the
 * byte-array constructor, which reads the children in order through TlvDecoder. New responses go
 * through Builder, whose build() runs validate() before returning. encode() writes the same
 * children in the same order, so a zero status gives two children and a non-zero status gives the
 * status code alone.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRandomNumberResponse implements Tlv {
    private static final short sTag = (short)14123;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because it stays null whenever the status code is non-zero, so
     * getTlvRandomNumber() returns null in that case.
     */
    private TlvRandomNumber tlvRandomNumber;

    private TlvRandomNumberResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvRandomNumber = builder.tlvRandomNumber;
    }

    /**
     * Decoded responses are not passed through validate(); the status code must be the first child
     * because it decides whether a second one is read.
     */
    public TlvRandomNumberResponse(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvRandomNumber = new TlvRandomNumber(decoder.getTlv());
        }

    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    /**
     * With status code 0 the random number is encoded too; with, say, status 5 only the status
     * code child is written.
     */
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvStatusCode.encode());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(this.tlvRandomNumber.encode());
        }

        return encoder.encode();
    }

    public TlvRandomNumber getTlvRandomNumber() {
        return this.tlvRandomNumber;
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    /**
     * Returns fixed text so the random number never shows up through toString().
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    /**
     * The status code is checked first because its value decides whether the random number is
     * required; a non-zero status with no random number passes.
     */
    @Override
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        } else {
            this.tlvStatusCode.validate();
            if (this.tlvStatusCode.getStatusCode() == 0) {
                if (this.tlvRandomNumber == null) {
                    throw new IllegalArgumentException("tlvRandomNumber is null");
                } else {
                    this.tlvRandomNumber.validate();
                }
            }

        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvRandomNumber tlvRandomNumber;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvRandomNumber(TlvRandomNumber tlvRandomNumber) {
            this.tlvRandomNumber = tlvRandomNumber;
            return this;
        }

        /**
         * Validation runs before the instance is handed out, so any built response already
         * satisfies validate().
         */
        public TlvRandomNumberResponse build() {
            TlvRandomNumberResponse tlvRandomNumberResponse = new TlvRandomNumberResponse(this);
            tlvRandomNumberResponse.validate();
            return tlvRandomNumberResponse;
        }
    }
}
