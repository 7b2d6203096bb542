/*
 * Wraps one status-code TLV inside an outer TLV with tag 14110. An instance comes either from a
 * TlvStatusCode through the Builder, whose build validates it, or from bytes, where a decoder
 * keyed to tag 14110 supplies the inner TLV that becomes the status code. encode does the reverse:
 * it wraps the status code's own encoding under the same tag.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyWithChallengeResponse implements Tlv {
    private static final short sTag = (short) 14110;
    private final TlvStatusCode tlvStatusCode;

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvVerifyWithChallengeResponse build() {
            TlvVerifyWithChallengeResponse tlvVerifyWithChallengeResponse = new TlvVerifyWithChallengeResponse(this);
            tlvVerifyWithChallengeResponse.validate();
            return tlvVerifyWithChallengeResponse;
        }
    }

    private TlvVerifyWithChallengeResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
    }

    /**
     * Parsing does not call validate, so a decoded instance is only checked when a caller runs
     * validate.
     */
    public TlvVerifyWithChallengeResponse(byte[] bytes) {
        TlvDecoder newDecoder = TlvDecoder.newDecoder(sTag, bytes);
        this.tlvStatusCode = new TlvStatusCode(newDecoder.getTlv());
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    public TlvStatusCode getTlvStatusCode() {
        return this.tlvStatusCode;
    }

    public byte[] encode() {
        TlvEncoder newEncoder = TlvEncoder.newEncoder(sTag);
        newEncoder.putValue(this.tlvStatusCode.encode());
        return newEncoder.encode();
    }

    /**
     * Checks for a null status code first, then hands the rest of the checking to the status
     * code's own validate.
     */
    public void validate() {
        if (this.tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        this.tlvStatusCode.validate();
    }

    public String toString() {
        // Returns fixed text, so the status code does not appear in string output.
        return "hidden field";
    }
}
