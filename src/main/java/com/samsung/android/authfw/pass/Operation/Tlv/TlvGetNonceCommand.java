/*
 * Builds the outgoing nonce command: a tagged container that wraps a single nonce element. It can
 * only be made through the Builder, whose build rejects a null nonce and runs the nonce's own
 * validate. No byte[] constructor exists here, so this type is only encoded, never decoded.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvGetNonceCommand implements Tlv {
    private static final short sTag = 13574;
    private final TlvNonce tlvNonce;

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }
    public static Builder newBuilder(TlvNonce tlvNonce) {
        return new Builder(tlvNonce);
    }

    private TlvGetNonceCommand(Builder builder) {
        this.tlvNonce = builder.tlvNonce;
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvNonce.encode());
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvNonce == null)
            throw new IllegalArgumentException("tlvNonce is null");
        tlvNonce.validate();
    }

    public static final class Builder {
        private final TlvNonce tlvNonce;

        private Builder(TlvNonce tlvNonce) {
            this.tlvNonce = tlvNonce;
        }

        public TlvGetNonceCommand build() {
            TlvGetNonceCommand t = new TlvGetNonceCommand(this);
            t.validate();
            return t;
        }
    }
}
