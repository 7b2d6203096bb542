/*
 * Builds and parses a command element holding exactly two nested children, a provision assertion
 * followed by a wrapped key, under one fixed outer tag. The Builder takes both children at once
 * and validates on build. The byte-array constructor decodes them in the same order encode writes
 * them and does not validate. There is no status code, so both children are required in every
 * case.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSaSignInCommand implements Tlv {
    private static final short sTag = (short) 0x3512;

    private final TlvProvisionAssertion tlvProvisionAssertion;
    private final TlvWrappedKey tlvWrappedKek;

    private TlvSaSignInCommand(Builder builder) {
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvWrappedKek = builder.tlvWrappedKek;
    }

    public static final class Builder {
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private final TlvWrappedKey tlvWrappedKek;

        /**
         * Both children are required arguments, so there are no setters, and build either succeeds
         * with both children or throws.
         */
        private Builder(TlvProvisionAssertion tlvProvisionAssertion, TlvWrappedKey tlvWrappedKek) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            this.tlvWrappedKek = tlvWrappedKek;
        }

        public TlvSaSignInCommand build() {
            TlvSaSignInCommand tlvSaSignInCommand = new TlvSaSignInCommand(this);
            tlvSaSignInCommand.validate();
            return tlvSaSignInCommand;
        }
    }

    /**
     * The getTlv calls must stay in the order encode uses, assertion then wrapped key. Otherwise
     * each child constructor is handed the other child's element.
     */
    public TlvSaSignInCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        tlvWrappedKek = new TlvWrappedKey(decoder.getTlv());
    }

    public static Builder newBuilder(TlvProvisionAssertion tlvProvisionAssertion, TlvWrappedKey tlvWrappedKek) {
        return new Builder(tlvProvisionAssertion, tlvWrappedKek);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvProvisionAssertion.encode());
        encoder.putValue(tlvWrappedKek.encode());
        return encoder.encode();
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvWrappedKey getTlvWrappedKek() {
        return tlvWrappedKek;
    }

    @Override
    public String toString() {
        return "hidden field";
    }


    @Override
    public void validate() {
        // Each child is null-checked before its own validate is called. The assertion is checked
        // before the key, so the first failure reported follows field order.
        if (tlvProvisionAssertion == null) {
            throw new IllegalArgumentException("tlvProvisionAssertion is null");
        }
        tlvProvisionAssertion.validate();

        if (tlvWrappedKek == null) {
            throw new IllegalArgumentException("tlvWrappedKek is null");
        }
        tlvWrappedKek.validate();
    }
}
