/*
 * Nests four required child elements (TlvVersion, TlvFidoChallenge, TlvNonce, TlvFidoUviInfo)
 * under one tag and converts them to and from bytes. encode writes them in a fixed order and the
 * byte constructor reads them back in that same order, so reordering only one side would pair
 * children with the wrong types on a round trip. Builder.build requires every child to be non-null
 * and has each child validate itself. The decoding constructor does no checking.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoRegisterExtensionData implements Tlv {

    /**
     * Outer tag shared by encode and the decoding constructor. TlvFidoSignExtensionData has the
     * same four children, so only this tag tells the two apart in bytes.
     */
    private static final short sTag = (short) 0x392B;

    private final TlvVersion tlvVersion;
    private final TlvFidoChallenge tlvFidoChallenge;
    private final TlvNonce tlvNonce;
    private final TlvFidoUviInfo tlvFidoUviInfo;

    private TlvFidoRegisterExtensionData(final Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvFidoChallenge = builder.tlvFidoChallenge;
        this.tlvNonce = builder.tlvNonce;
        this.tlvFidoUviInfo = builder.tlvFidoUviInfo;
    }

    /**
     * Each getTlv result goes to the next child constructor in turn: version, challenge, nonce,
     * then TlvFidoUviInfo. This matches the write order in encode.
     */
    public TlvFidoRegisterExtensionData(final byte[] bytes) {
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
        // Each child encodes itself into a complete tagged element first, and those bytes are
        // appended as this element's value. The result is the outer tag wrapping four whole child
        // elements.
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
         * All four children are mandatory arguments, so this builder has no setters. Nulls are
         * accepted here and rejected only when build calls validate.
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
         * @return TlvFidoRegisterExtensionData
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoRegisterExtensionData build() {
            TlvFidoRegisterExtensionData o = new TlvFidoRegisterExtensionData(this);
            o.validate();
            return o;
        }
    }
}
