/*
 * Reply element holding a status code, followed by a pass verify ticket only when that status code
 * is zero. The same zero test drives decoding, encoding and validation. With a non-zero status,
 * the element carries just the status. Build it with the Builder, calling the ticket setter for a
 * zero status, or decode it from bytes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoConsumePassTicketResponse.
 */
public class TlvFidoConsumePassTicketResponse implements Tlv {
    // Attributes
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because it is left null on decode whenever the status is non-zero.
     */
    private TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket;

    // TLV Fields
    private final static short sTag = 0x3718;

    // Constructors
    private TlvFidoConsumePassTicketResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvFidoPassVerifyTicket = builder.tlvFidoPassVerifyTicket;
    }

    public TlvFidoConsumePassTicketResponse(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        this.tlvStatusCode = new TlvStatusCode(decoder.getTlv());
        // The ticket is only present on success
        if (tlvStatusCode.getStatusCode() == 0) {
            // With a non-zero status the decoder is not read any further, so any element after the
            // status is ignored.
            this.tlvFidoPassVerifyTicket = new TlvFidoPassVerifyTicket(decoder.getTlv());
        }
    }


    public static Builder newBuilder(TlvStatusCode status) {
        return new Builder(status);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvStatusCode.encode());
        // For status 0 the ticket must be set, or this line throws. For any other status, a ticket
        // given to the Builder is left out of the output.
        if (tlvStatusCode.getStatusCode() == 0) {
            encoder.putValue(tlvFidoPassVerifyTicket.encode());
        }
        return encoder.encode();
    }

    // Getters
    public TlvFidoPassVerifyTicket getTlvFidoPassVerifyTicket() {
        return tlvFidoPassVerifyTicket;
    }

    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }

    // Object Methods
    @Override
    public String toString() {
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        if (tlvStatusCode == null) throw new IllegalArgumentException("tlvStatusCode is null");
        else tlvStatusCode.validate();

        // The ticket is required and checked only for status 0. For other statuses it may be null
        // or anything else.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvFidoPassVerifyTicket == null)
                throw new IllegalArgumentException("tlvFidoPassVerifyTicket is null");
            else tlvFidoPassVerifyTicket.validate();
        }
    }

    // Builder
    public final static class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public TlvFidoConsumePassTicketResponse build() {
            TlvFidoConsumePassTicketResponse object = new TlvFidoConsumePassTicketResponse(this);
            object.validate();
            return object;
        }

        /**
         * Optional. It is needed only when the status code is zero, because build's validate
         * rejects a missing ticket then.
         */
        public Builder setTlvFidoPassVerifyTicket(TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket) {
            this.tlvFidoPassVerifyTicket = tlvFidoPassVerifyTicket;
            return this;
        }
    }

}
