/*
 * Builds the outgoing get-nonce command: a single tag 0x3506 element whose value is the encoded
 * bytes of one TlvNonce. Callers get a Builder from newBuilder, and build() runs validate() before
 * returning, so every built instance holds a non-null nonce that has validated itself. There is no
 * byte-array constructor, so this type is only encoded, never decoded.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGetNonceCommand implements Tlv {
    static private final short sTag = (short) 0x3506;

    // required item
    private final TlvNonce tlvNonce;

    // constructor
    private TlvGetNonceCommand(Builder builder) {
        tlvNonce = builder.getTlvNonce();
    }

    static public Builder newBuilder(TlvNonce tlvNonce) {
        return new Builder(tlvNonce);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        // The nonce goes in as a complete encoded element of its own, not as its raw bytes.
        tlvEncoder.putValue(tlvNonce.encode());
        return tlvEncoder.encode();
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        tlvNonce.validate();
    }

    static public final class Builder {
        // required item
        private final TlvNonce tlvNonce;

        // constructor
        private Builder(TlvNonce tlvNonce) {
            this.tlvNonce = tlvNonce;
        }

        public TlvGetNonceCommand build() {
            TlvGetNonceCommand tlvGetNonceCommand = new TlvGetNonceCommand(this);
            tlvGetNonceCommand.validate();
            return tlvGetNonceCommand;
        }

        private TlvNonce getTlvNonce() {
            return tlvNonce;
        }
    }

    // TlvGetNonceCommand ::= TlvSequence {
    //    tlvNonce TlvNonce
    // }
}
