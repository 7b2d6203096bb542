/*
 * Models the response to a sign command: a root element holding a status code and, only when that
 * code is 0, a signature. The stream constructor, encode and validate all branch on the same
 * status test. A failure response therefore carries just the status child and leaves the signature
 * null.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSignResponse implements Tlv {
    private static final short sTag = (short) 0x3709;

    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the stream constructor assigns it only on success; it stays null for a
     * nonzero status.
     */
    private TlvSignature tlvSignature;

    private TlvSignResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvSignature = builder.tlvSignature;
    }

    public TlvSignResponse(byte[] stream) {
        TlvDecoder tlvRootTagDecoder = TlvDecoder.newDecoder(sTag, stream);

        // The status comes first in the stream so that its value can decide whether a second child
        // follows.
        this.tlvStatusCode = new TlvStatusCode(tlvRootTagDecoder.getTlv());
        // The signature is only present when the status code is 0 (success)
        if (this.tlvStatusCode.getStatusCode() == 0) {
            this.tlvSignature = new TlvSignature(tlvRootTagDecoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        // Example: status 0 gives root(status, signature), and any other status gives root(status)
        // alone, mirroring the decoder.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(this.tlvStatusCode.encode());
        if (this.tlvStatusCode.getStatusCode() == 0) {
            tlvEncoder.putValue(this.tlvSignature.encode());
        }
        return tlvEncoder.encode();
    }

    public TlvSignature getTlvSignature() {
        return tlvSignature;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvStatusCode != null) {
            this.tlvStatusCode.validate();
        } else {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        // The signature is required only for status 0; with any other status, a signature that was
        // set is neither checked nor encoded.
        if (this.tlvStatusCode.getStatusCode() == 0) {
            if (this.tlvSignature != null) {
                this.tlvSignature.validate();
            } else {
                throw new IllegalArgumentException("tlvSignature is null");
            }
        }
    }


    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvSignature tlvSignature;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvSignResponse build() {
            TlvSignResponse tlvSignResponse = new TlvSignResponse(this);
            tlvSignResponse.validate();
            return tlvSignResponse;
        }

        /**
         * Optional in the builder: leave it unset for a nonzero status, because build demands it
         * only when the status is 0.
         */
        public Builder setTlvSignature(TlvSignature tlvSignature) {
            this.tlvSignature = tlvSignature;
            return this;
        }
    }
}
