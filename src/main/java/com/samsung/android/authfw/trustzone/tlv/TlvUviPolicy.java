/*
 * Carries one 32-bit policy value in a tagged element. build accepts it only when it is non-null
 * and UviPolicy.contains reports it, while decoding reads the value with getUint32 and skips those
 * checks.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvUviPolicy implements Tlv {
    private static final short sTag = 10578;

    private final Integer uviPolicy;

    private TlvUviPolicy(Builder builder) {
        uviPolicy = builder.uviPolicy;
    }

    public static Builder newBuilder(int uviPolicy) {
        return new Builder(uviPolicy);
    }

    public TlvUviPolicy(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        uviPolicy = decoder.getUint32();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint32(uviPolicy);
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (uviPolicy == null) {
            throw new IllegalArgumentException("uviPolicy is null");
        }
        // Any number that UviPolicy.contains does not list makes build fail with
        // IllegalArgumentException.
        if (!UviPolicy.contains(uviPolicy)) {
            throw new IllegalArgumentException("uviPolicy is invalid");
        }
    }

    public int getUviPolicy() {
        return uviPolicy;
    }

    public static final class Builder {
        private final Integer uviPolicy;

        /**
         * The value arrives as a primitive int and is boxed here, so on the builder path the null
         * check in validate always passes.
         */
        private Builder(int uviPolicy) {
            this.uviPolicy = uviPolicy;
        }

        public TlvUviPolicy build() {
            final TlvUviPolicy obj = new TlvUviPolicy(this);
            obj.validate();
            return obj;
        }
    }

    /**
     * Fixed text keeps the policy value out of string output.
     */
    @Override
    public String toString() {
        return "hidden field";
    }
}
