/*
 * Holds the reply to the verify-ticket command: a status code and, only when that code is zero, an
 * optional verify-ticket element. The byte-array constructor decodes a reply, and the Builder
 * creates one, validates it and returns it. Decoding and encode both consult the status code
 * before touching the ticket.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoVerifyPassTicketResponse implements Tlv {
    private static final short sTag = 0x3717;
    private final TlvStatusCode tlvStatusCode;
    /**
     * Not final because the decoding constructor assigns it only on a zero status with a matching
     * tag; otherwise it stays null.
     */
    private TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket;

    public TlvFidoVerifyPassTicketResponse(byte[] encodedBytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, encodedBytes);
        tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
        // A nonzero status stops decoding after the status code, ignoring any bytes that follow.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvDecoder.isTag((short) 0x293F)) {
                tlvFidoPassVerifyTicket = new TlvFidoPassVerifyTicket(tlvDecoder.getTlv());
            }
        }
    }

    private TlvFidoVerifyPassTicketResponse(Builder builder) {
        tlvStatusCode = builder.tlvStatusCode;
        tlvFidoPassVerifyTicket = builder.tlvFidoPassVerifyTicket;
    }

    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvStatusCode.encode());
        // A ticket set on a builder with a nonzero status is left out of the encoding, so encode
        // and decode agree on its absence.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvFidoPassVerifyTicket != null)
                tlvEncoder.putValue(tlvFidoPassVerifyTicket.encode());
        }

        return tlvEncoder.encode();
    }

    public TlvFidoPassVerifyTicket getTlvFidoPassVerifyTicket() {
        return tlvFidoPassVerifyTicket;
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
        if (tlvStatusCode == null) {
            throw new IllegalArgumentException("tlvStatusCode is null");
        }
        tlvStatusCode.validate();

        // The ticket is never required, even on a zero status; it is checked only when present.
        if (tlvStatusCode.getStatusCode() == 0) {
            if (tlvFidoPassVerifyTicket != null) {
                tlvFidoPassVerifyTicket.validate();
            }
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvFidoPassVerifyTicket(TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket) {
            this.tlvFidoPassVerifyTicket = tlvFidoPassVerifyTicket;
            return this;
        }

        public TlvFidoVerifyPassTicketResponse build() {
            TlvFidoVerifyPassTicketResponse instance = new TlvFidoVerifyPassTicketResponse(this);
            instance.validate();
            return instance;
        }
    }
}
