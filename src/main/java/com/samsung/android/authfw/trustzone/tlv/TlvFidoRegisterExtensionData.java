/*
 * Groups four child elements, version, challenge, nonce and UVI info, under one outer TLV tag. The
 * Builder takes all four at once and build() validates each in turn. The byte constructor reads
 * the four children in that fixed order, one per getTlv() call, and passes each to its type's own
 * decoding constructor. encode() writes them in the same order, and decoding depends on that
 * order.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoRegisterExtensionData implements Tlv {
    private static final short sTag = (short) 14635;
    /**
     * None of the four fields is optional. validate() rejects a null in any of them.
     */
    private final TlvVersion tlvVersion;
    private final TlvFidoChallenge tlvFidoChallenge;
    private final TlvNonce tlvNonce;
    private final TlvFidoUviInfo tlvFidoUviInfo;

    public static final class Builder {
        private final TlvVersion tlvVersion;
        private final TlvFidoChallenge tlvFidoChallenge;
        private final TlvNonce tlvNonce;
        private final TlvFidoUviInfo tlvFidoUviInfo;

        /**
         * All four children are required up front. There are no setters, so a Builder cannot be
         * partly filled.
         */
        private Builder(TlvVersion tlvVersion,
                        TlvFidoChallenge tlvFidoChallenge,
                        TlvNonce tlvNonce,
                        TlvFidoUviInfo tlvFidoUviInfo) {

            this.tlvVersion = tlvVersion;
            this.tlvFidoChallenge = tlvFidoChallenge;
            this.tlvNonce = tlvNonce;
            this.tlvFidoUviInfo = tlvFidoUviInfo;
        }

        public TlvFidoRegisterExtensionData build() {
            TlvFidoRegisterExtensionData fidoRegisterExtensionData =
                    new TlvFidoRegisterExtensionData(this);
            // Validates each child in field order and stops at the first failure.
            fidoRegisterExtensionData.validate();
            return fidoRegisterExtensionData;
        }
    }

    private TlvFidoRegisterExtensionData(Builder builder) {
        this.tlvVersion = builder.tlvVersion;
        this.tlvFidoChallenge = builder.tlvFidoChallenge;
        this.tlvNonce = builder.tlvNonce;
        this.tlvFidoUviInfo = builder.tlvFidoUviInfo;
    }

    public TlvFidoRegisterExtensionData(byte[] message) {
        TlvDecoder tlv = TlvDecoder.newDecoder(sTag, message);
        // Each getTlv() call yields the next child in sequence, so swapping these lines would feed
        // bytes to the wrong type.
        this.tlvVersion = new TlvVersion(tlv.getTlv());
        // The second child must carry the challenge tag, which that constructor's decoder checks
        // against.
        this.tlvFidoChallenge = new TlvFidoChallenge(tlv.getTlv());
        this.tlvNonce = new TlvNonce(tlv.getTlv());
        // The last child. Nothing after it is read, and no validate() runs on the result.
        this.tlvFidoUviInfo = new TlvFidoUviInfo(tlv.getTlv());
    }

    public static Builder newBuilder(TlvVersion tlvVersion,
                                     TlvFidoChallenge tlvFidoChallenge,
                                     TlvNonce tlvNonce,
                                     TlvFidoUviInfo tlvFidoUviInfo) {
        return new Builder(
                tlvVersion,
                tlvFidoChallenge,
                tlvNonce,
                tlvFidoUviInfo);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        // The order must stay version, challenge, nonce, UVI info, the same order the byte
        // constructor reads.
        tlv.putValue(this.tlvVersion.encode());
        tlv.putValue(this.tlvFidoChallenge.encode());
        tlv.putValue(this.tlvNonce.encode());
        tlv.putValue(this.tlvFidoUviInfo.encode());
        return tlv.encode();
    }

    public TlvFidoChallenge getTlvFidoChallenge() {
        return this.tlvFidoChallenge;
    }

    public TlvFidoUviInfo getTlvFidoUviInfo() {
        return this.tlvFidoUviInfo;
    }

    public TlvNonce getTlvNonce() {
        return this.tlvNonce;
    }

    public TlvVersion getTlvVersion() {
        return this.tlvVersion;
    }

    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // For each child the null check comes first, then that child's own validate(), which
        // applies its own rules.
        if (this.tlvVersion == null) {
            throw new IllegalArgumentException("tlvVersion is null");
        }
        this.tlvVersion.validate();
        if (this.tlvFidoChallenge == null) {
            throw new IllegalArgumentException("tlvFidoChallenge is null");
        }
        this.tlvFidoChallenge.validate();
        if (this.tlvNonce == null) {
            throw new IllegalArgumentException("tlvNonce is null");
        }
        this.tlvNonce.validate();
        if (this.tlvFidoUviInfo == null) {
            throw new IllegalArgumentException("tlvFidoUviInfo is null");
        }
        // Only reached once the three earlier children have passed.
        this.tlvFidoUviInfo.validate();
    }
}
