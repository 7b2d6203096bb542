/*
 * Groups five nested TLV elements under tag 0x392D into one composite element. The byte-array
 * constructor reads the children one after another with decoder.getTlv() and passes each to that
 * child's decoding constructor. encode writes each child's encoding as value bytes in the same
 * fixed order: Aaid, final challenge, user verify method, counts, then Uvi. The Builder takes all
 * five at once, and build() runs validate, which null-checks each child and then calls that
 * child's own validate. The decoding constructor does not call validate, so callers who want
 * checks on decoded data must call it themselves.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoUviInfo implements Tlv {

    /**
     * Tag value: 0x392D
     */
    private static final short sTag = 0x392D;

    /**
     * The fields are listed in wire order, and both the decoding constructor and encode depend on
     * this sequence.
     */
    private final TlvFidoUviAaid tlvFidoUviAaid;
    private final TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge;
    private final TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod;
    private final TlvFidoUviCounts tlvFidoUviCounts;
    private final TlvFidoUvi tlvFidoUvi;

    private TlvFidoUviInfo(Builder builder) {
        tlvFidoUviAaid = builder.tlvFidoUviAaid;
        tlvFidoUviFinalChallenge = builder.tlvFidoUviFinalChallenge;
        tlvFidoUviUserVerifyMethod = builder.tlvFidoUviUserVerifyMethod;
        tlvFidoUviCounts = builder.tlvFidoUviCounts;
        tlvFidoUvi = builder.tlvFidoUvi;
    }

    public TlvFidoUviInfo(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        // Each getTlv call consumes the next nested element. These five lines must stay in the
        // same order as the putValue calls in encode, or a child constructor would be handed bytes
        // meant for another child.
        tlvFidoUviAaid = new TlvFidoUviAaid(decoder.getTlv());
        tlvFidoUviFinalChallenge = new TlvFidoUviFinalChallenge(decoder.getTlv());
        tlvFidoUviUserVerifyMethod = new TlvFidoUviUserVerifyMethod(decoder.getTlv());
        tlvFidoUviCounts = new TlvFidoUviCounts(decoder.getTlv());
        tlvFidoUvi = new TlvFidoUvi(decoder.getTlv());
    }

    public static Builder newBuilder(TlvFidoUviAaid tlvFidoUviAaid,
                                     TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge,
                                     TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod,
                                     TlvFidoUviCounts tlvFidoUviCounts,
                                     TlvFidoUvi tlvFidoUvi) {
        return new Builder(tlvFidoUviAaid, tlvFidoUviFinalChallenge,
            tlvFidoUviUserVerifyMethod, tlvFidoUviCounts, tlvFidoUvi);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Each child's complete encoding is appended as value bytes. This nests the children
        // inside this element's value in the order the constructor reads them back.
        encoder.putValue(tlvFidoUviAaid.encode());
        encoder.putValue(tlvFidoUviFinalChallenge.encode());
        encoder.putValue(tlvFidoUviUserVerifyMethod.encode());
        encoder.putValue(tlvFidoUviCounts.encode());
        encoder.putValue(tlvFidoUvi.encode());
        return encoder.encode();
    }

    public TlvFidoUvi getTlvFidoUvi() {
        return tlvFidoUvi;
    }

    public TlvFidoUviAaid getTlvFidoUviAaid() {
        return tlvFidoUviAaid;
    }

    public TlvFidoUviCounts getTlvFidoUviCounts() {
        return tlvFidoUviCounts;
    }

    public TlvFidoUviFinalChallenge getTlvFidoUviFinalChallenge() {
        return tlvFidoUviFinalChallenge;
    }

    public TlvFidoUviUserVerifyMethod getTlvFidoUviUserVerifyMethod() {
        return tlvFidoUviUserVerifyMethod;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // The checks run in field order and stop at the first failure, so a missing Aaid is
        // reported before any problem in a later child. Each child is null-checked before its
        // validate is called, which avoids a NullPointerException.
        if (tlvFidoUviAaid == null) {
            throw new IllegalArgumentException("tlvFidoUviAaid is null");
        }
        tlvFidoUviAaid.validate();
        if (tlvFidoUviFinalChallenge == null) {
            throw new IllegalArgumentException("tlvFidoUviFinalChallenge is null");
        }
        tlvFidoUviFinalChallenge.validate();
        if (tlvFidoUviUserVerifyMethod == null) {
            throw new IllegalArgumentException("tlvFidoUviUserVerifyMethod is null");
        }
        tlvFidoUviUserVerifyMethod.validate();
        if (tlvFidoUviCounts == null) {
            throw new IllegalArgumentException("tlvFidoUviCounts is null");
        }
        tlvFidoUviCounts.validate();
        if (tlvFidoUvi == null) {
            throw new IllegalArgumentException("tlvFidoUvi is null");
        }
        tlvFidoUvi.validate();
    }

    public static final class Builder {

        private final TlvFidoUviAaid tlvFidoUviAaid;
        private final TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge;
        private final TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod;
        private final TlvFidoUviCounts tlvFidoUviCounts;
        private final TlvFidoUvi tlvFidoUvi;

        private Builder(TlvFidoUviAaid tlvFidoUviAaid,
                        TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge,
                        TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod,
                        TlvFidoUviCounts tlvFidoUviCounts,
                        TlvFidoUvi tlvFidoUvi) {
            this.tlvFidoUviAaid = tlvFidoUviAaid;
            this.tlvFidoUviFinalChallenge = tlvFidoUviFinalChallenge;
            this.tlvFidoUviUserVerifyMethod = tlvFidoUviUserVerifyMethod;
            this.tlvFidoUviCounts = tlvFidoUviCounts;
            this.tlvFidoUvi = tlvFidoUvi;
        }

        /**
         * Construction and validation are bundled, so the builder never returns an instance with a
         * null or invalid child.
         */
        public TlvFidoUviInfo build() {
            TlvFidoUviInfo tlvFidoUviInfo = new TlvFidoUviInfo(this);
            tlvFidoUviInfo.validate();
            return tlvFidoUviInfo;
        }
    }
}
