/*
 * Holds a fixed-size policy blob as one TLV element; validate accepts only an array of exactly 28
 * bytes, and the builder enforces that before returning.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvTicketOfflineModePolicy implements Tlv {
    private static final short sTag = (short) 0x2944;

    private final byte[] ticketOfflineModePolicy;

    private TlvTicketOfflineModePolicy(Builder builder) {
        this.ticketOfflineModePolicy = builder.ticketOfflineModePolicy;
    }

    public TlvTicketOfflineModePolicy(byte[] stream) {
        // Parsing takes the value bytes as they are; the 28-byte rule applies only when validate
        // runs.
        this.ticketOfflineModePolicy = TlvDecoder.newDecoder(sTag, stream).getValue();
    }

    public static Builder newBuilder(byte[] ticketOfflineModePolicy) {
        return new Builder(ticketOfflineModePolicy);
    }

    @Override
    public byte[] encode() {
        // Encodes the bytes unchanged, so a validated instance always produces a 28-byte value.
        return TlvEncoder.newEncoder(sTag).putValue(this.ticketOfflineModePolicy).encode();
    }

    public byte[] getTicketOfflineModePolicy() {
        return ticketOfflineModePolicy;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null throws its own message first; then the length must be exactly 28, so an empty
        // array, 27 bytes or 29 bytes all throw as invalid.
        if (this.ticketOfflineModePolicy == null) {
            throw new IllegalArgumentException("ticketOfflineModePolicy is null");
        } else if (28 != this.ticketOfflineModePolicy.length) {
            throw new IllegalArgumentException("ticketOfflineModePolicy is invalid");
        }
    }

    public static final class Builder {
        private final byte[] ticketOfflineModePolicy;

        private Builder(byte[] ticketOfflineModePolicy) {
            this.ticketOfflineModePolicy = ticketOfflineModePolicy;
        }

        public TlvTicketOfflineModePolicy build() {
            TlvTicketOfflineModePolicy tlvTicketOfflineModePolicy = new TlvTicketOfflineModePolicy(this);
            tlvTicketOfflineModePolicy.validate();
            return tlvTicketOfflineModePolicy;
        }
    }
}
