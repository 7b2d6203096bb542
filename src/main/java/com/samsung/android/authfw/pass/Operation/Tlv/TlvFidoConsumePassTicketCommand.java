/*
 * Groups three nested elements into one composite TLV element: an access token, a pass verify
 * ticket and a current time. encode writes each child's own encoding as the value of the outer tag
 * in that fixed order. The decoding constructor reads the children back in the same order, so the
 * two must change together. The Builder's build validates every child, while decoding does no
 * checks.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoConsumePassTicketCommand
 */
public class TlvFidoConsumePassTicketCommand implements Tlv {
    // Attributes
    private final TlvAccessToken tlvAccessToken;
    private final TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket;
    private final TlvTime tlvCurrentTime;

    // TLV Fields
    private final static short sTag = 0x3518;

    // Constructors
    private TlvFidoConsumePassTicketCommand(Builder builder) {
        this.tlvAccessToken = builder.tlvAccessToken;
        this.tlvFidoPassVerifyTicket = builder.tlvFidoPassVerifyTicket;
        this.tlvCurrentTime = builder.tlvCurrentTime;
    }

    public TlvFidoConsumePassTicketCommand(byte[] tlv) {
        // Each getTlv call hands over the next nested element. The three reads must follow the
        // same order as the putValue calls in encode, or each child constructor receives another
        // child's bytes.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        this.tlvAccessToken = new TlvAccessToken(decoder.getTlv());
        this.tlvFidoPassVerifyTicket = new TlvFidoPassVerifyTicket(decoder.getTlv());
        this.tlvCurrentTime = new TlvTime(decoder.getTlv());
    }

    public static Builder newBuilder(TlvAccessToken tlvAccessToken,
                                     TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket,
                                     TlvTime tlvCurrentTime) {
        return new Builder(tlvAccessToken, tlvFidoPassVerifyTicket, tlvCurrentTime);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        // Each child is encoded first and then nested inside the outer tag. A null child would
        // throw a NullPointerException here, so only instances that passed validate are sure to
        // encode.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvAccessToken.encode());
        encoder.putValue(tlvFidoPassVerifyTicket.encode());
        encoder.putValue(tlvCurrentTime.encode());
        return encoder.encode();
    }

    // Getters
    public TlvAccessToken getTlvAccessToken() {
        return tlvAccessToken;
    }

    public TlvTime getTlvCurrentTime() {
        return tlvCurrentTime;
    }

    public TlvFidoPassVerifyTicket getTlvFidoPassVerifyTicket() {
        return tlvFidoPassVerifyTicket;
    }

    // Object Methods
    @Override
    public String toString() {
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure. A null field throws here, and a
        // present child runs its own validate, so one bad nested value fails the whole command.
        if (tlvAccessToken == null) throw new IllegalArgumentException("tlvAccessToken is null");
        else tlvAccessToken.validate();

        if (tlvFidoPassVerifyTicket == null)
            throw new IllegalArgumentException("tlvFidoPassVerifyTicket is null");
        else tlvFidoPassVerifyTicket.validate();

        if (tlvCurrentTime == null) throw new IllegalArgumentException("tlvCurrentTime is null");
        else tlvCurrentTime.validate();
    }

    // Builder
    public final static class Builder {
        private final TlvAccessToken tlvAccessToken;
        private final TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket;
        private final TlvTime tlvCurrentTime;

        private Builder(TlvAccessToken tlvAccessToken,
                        TlvFidoPassVerifyTicket tlvFidoPassVerifyTicket,
                        TlvTime tlvCurrentTime) {
            this.tlvAccessToken = tlvAccessToken;
            this.tlvFidoPassVerifyTicket = tlvFidoPassVerifyTicket;
            this.tlvCurrentTime = tlvCurrentTime;
        }

        /**
         * Validation runs right after construction, so an invalid set of children throws
         * IllegalArgumentException instead of returning an object.
         */
        public TlvFidoConsumePassTicketCommand build() {
            TlvFidoConsumePassTicketCommand object = new TlvFidoConsumePassTicketCommand(this);
            object.validate();
            return object;
        }
    }

}
