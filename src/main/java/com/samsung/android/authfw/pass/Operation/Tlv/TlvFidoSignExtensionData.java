/*
 * Nests four required children (TlvVersion, TlvFidoChallenge, TlvNonce, TlvFidoUviInfo) under one
 * tag and converts them to and from bytes. Field for field it matches
 * TlvFidoRegisterExtensionData, and only the tag differs. The byte constructor reads children in
 * exactly the order encode writes them. Builder.build rejects any null child and lets each child
 * validate itself. The decoding constructor skips all checks.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoSignExtensionData implements Tlv {

    /**
     * Outer tag shared by encode and the decoding constructor. It is the only thing separating
     * these bytes from an encoded TlvFidoRegisterExtensionData with the same children.
     */
    private static final short sTag = (short) 0x3936;

    private final TlvVersion tlvVersion;
    private final TlvFidoChallenge tlvFidoChallenge;
    private final TlvNonce tlvNonce;
    private final TlvFidoUviInfo tlvFidoUviInfo;

    private TlvFidoSignExtensionData(final Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvFidoChallenge = builder.tlvFidoChallenge;
        this.tlvNonce = builder.tlvNonce;
        this.tlvFidoUviInfo = builder.tlvFidoUviInfo;
    }

    /**
     * Successive getTlv results are fed to the child constructors in the same order encode writes
     * them: version, challenge, nonce, then TlvFidoUviInfo.
     */
    public TlvFidoSignExtensionData(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);
        this.tlvVersion = new TlvVersion(tlvDecoder.getTlv());
        this.tlvFidoChallenge = new TlvFidoChallenge(tlvDecoder.getTlv());
        this.tlvNonce = new TlvNonce(tlvDecoder.getTlv());
        this.tlvFidoUviInfo = new TlvFidoUviInfo(tlvDecoder.getTlv());
    }

    public static Builder newBuilder(final TlvVersion tlvVersion, final TlvFidoChallenge tlvFidoChallenge,
            final TlvNonce tlvNonce, final TlvFidoUviInfo tlvFidoUviInfo) {
        return new Builder(tlvVersion, tlvFidoChallenge, tlvNonce, tlvFidoUviInfo);
    }

    @Override
    public byte[] encode() {
        // Each child is encoded into a complete tagged element and appended in turn, so the output
        // is this tag wrapping four whole child elements.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvVersion.encode());
        encoder.putValue(tlvFidoChallenge.encode());
        encoder.putValue(tlvNonce.encode());
        encoder.putValue(tlvFidoUviInfo.encode());
        return encoder.encode();
    }

    public TlvFidoChallenge getTlvFidoChallenge() {
        return tlvFidoChallenge;
    }

    public TlvFidoUviInfo getTlvFidoUviInfo() {
        return tlvFidoUviInfo;
    }

    public TlvNonce getTlvNonce() {
        return tlvNonce;
    }

    public TlvVersion getTlvVersion() {
        return tlvVersion;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        } else {
            tlvVersion.validate();
        }

        if (tlvFidoChallenge == null) {
            throw new IllegalArgumentException("tlvFidoChallenge is null");
        } else {
            tlvFidoChallenge.validate();
        }

        if (tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        } else {
            tlvNonce.validate();
        }

        if (tlvFidoUviInfo == null) {
            throw new IllegalArgumentException("tlvFidoUviInfo is null");
        } else {
            tlvFidoUviInfo.validate();
        }
    }

    public static final class Builder {

        private final TlvVersion tlvVersion;
        private final TlvFidoChallenge tlvFidoChallenge;
        private final TlvNonce tlvNonce;
        private final TlvFidoUviInfo tlvFidoUviInfo;

        /**
         * Every child is a required argument and there are no setters. A null passes here and is
         * rejected only when build calls validate.
         */
        private Builder(final TlvVersion tlvVersion,
                final TlvFidoChallenge tlvFidoChallenge, final TlvNonce tlvNonce, final TlvFidoUviInfo tlvFidoUviInfo) {
            this.tlvVersion = tlvVersion;
            this.tlvFidoChallenge = tlvFidoChallenge;
            this.tlvNonce = tlvNonce;
            this.tlvFidoUviInfo = tlvFidoUviInfo;
        }

        /**
         * Build object.
         *
         * @return TlvFidoSignExtensionData
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoSignExtensionData build() {
            TlvFidoSignExtensionData o = new TlvFidoSignExtensionData(this);
            o.validate();
            return o;
        }
    }
}
