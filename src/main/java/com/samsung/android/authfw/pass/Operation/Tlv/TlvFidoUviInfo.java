/*
 * Groups five child TLVs under tag 0x392D in fixed order: aaid, final challenge, user verify
 * method, counts, and the uvi value itself. Builder collects the five children, and build returns
 * an instance only after validate passes for every one. The byte[] constructor decodes the five
 * children from a prefixed value without validating. encode emits them in the same sequence the
 * constructor reads, so reordering fields on either side breaks round trips.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoUviInfo implements Tlv {

    private static final short sTag = 0x392D;

    private final TlvFidoUviAaid tlvFidoUviAaid;
    private final TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge;
    private final TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod;
    private final TlvFidoUviCounts tlvFidoUviCounts;
    private final TlvFidoUvi tlvFidoUvi;

    /**
     * Used only by Builder.build. It copies references without checks, leaving them to the
     * validate call that follows in build.
     */
    private TlvFidoUviInfo(Builder builder) {
        tlvFidoUviAaid = builder.tlvFidoUviAaid;
        tlvFidoUviFinalChallenge = builder.tlvFidoUviFinalChallenge;
        tlvFidoUviUserVerifyMethod = builder.tlvFidoUviUserVerifyMethod;
        tlvFidoUviCounts = builder.tlvFidoUviCounts;
        tlvFidoUvi = builder.tlvFidoUvi;
    }

    public TlvFidoUviInfo(byte[] prefixedValue) {
        // Five getTlv calls are made in a fixed order, and each result goes to the matching child
        // constructor, which reads it against that child's own tag. A message whose children
        // arrive in another order is handed to the wrong constructor.
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        tlvFidoUviAaid = new TlvFidoUviAaid(tlv.getTlv());
        tlvFidoUviFinalChallenge = new TlvFidoUviFinalChallenge(tlv.getTlv());
        tlvFidoUviUserVerifyMethod = new TlvFidoUviUserVerifyMethod(tlv.getTlv());
        tlvFidoUviCounts = new TlvFidoUviCounts(tlv.getTlv());
        tlvFidoUvi = new TlvFidoUvi(tlv.getTlv());
    }

    public static Builder newBuilder(TlvFidoUviAaid tlvFidoUviAaid,
            TlvFidoUviFinalChallenge tlvFidoUviFinalChallenge,
            TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod,
            TlvFidoUviCounts tlvFidoUviCounts,
            TlvFidoUvi tlvFidoUvi) {
        return new Builder(tlvFidoUviAaid,
                tlvFidoUviFinalChallenge,
                tlvFidoUviUserVerifyMethod,
                tlvFidoUviCounts,
                tlvFidoUvi);
    }

    @Override
    public byte[] encode() {
        // Every child contributes its complete encoding, tag included, as part of the outer
        // payload. The order here must match the decoding constructor.
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putValue(tlvFidoUviAaid.encode());
        tlv.putValue(tlvFidoUviFinalChallenge.encode());
        tlv.putValue(tlvFidoUviUserVerifyMethod.encode());
        tlv.putValue(tlvFidoUviCounts.encode());
        tlv.putValue(tlvFidoUvi.encode());
        return tlv.encode();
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
        // Returns a fixed string so that none of the five children's contents can be printed.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Each child is null-checked and then self-validated in encode order. The first failure
        // throws, so later children are not examined. For example, an empty aaid is reported even
        // when the counts child is missing.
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
         * The only route from a Builder to an instance. It constructs, validates all five
         * children, and returns, so a returned object has every child present and valid.
         */
        public TlvFidoUviInfo build() {
            final TlvFidoUviInfo tlv = new TlvFidoUviInfo(this);
            tlv.validate();
            return tlv;
        }
    }
}
