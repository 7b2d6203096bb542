/*
 * Builds and parses a command element holding three nested children in a fixed order: pass code,
 * provision assertion and wrapped key. It has the same shape as the two-child sign-in command,
 * with the pass code added in front. The Builder takes all three at once and validates on build,
 * while the byte-array constructor decodes them in encode's order without validating. No status
 * code is involved, so every child is mandatory.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSaSignInConfirmPinCommand implements Tlv {
    private static final short sTag = (short) 0x3513;

    private final TlvPassCode tlvPassCode;
    private final TlvProvisionAssertion tlvProvisionAssertion;
    private final TlvWrappedKey tlvWrappedKek;

    private TlvSaSignInConfirmPinCommand(Builder builder) {
        tlvPassCode = builder.tlvPassCode;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvWrappedKek = builder.tlvWrappedKek;
    }

    public static final class Builder {
        private final TlvPassCode tlvPassCode;
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private final TlvWrappedKey tlvWrappedKek;

        /**
         * This constructor is private, so callers go through newBuilder, which takes the same
         * three arguments in the same order.
         */
        private Builder(TlvPassCode tlvPassCode, TlvProvisionAssertion tlvProvisionAssertion, TlvWrappedKey tlvWrappedKek) {
            this.tlvPassCode = tlvPassCode;
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            this.tlvWrappedKek = tlvWrappedKek;
        }

        public TlvSaSignInConfirmPinCommand build() {
            TlvSaSignInConfirmPinCommand tlvSaSignInConfirmPinCommand = new TlvSaSignInConfirmPinCommand(this);
            tlvSaSignInConfirmPinCommand.validate();
            return tlvSaSignInConfirmPinCommand;
        }
    }

    /**
     * Decoding order must mirror encode: pass code, then assertion, then wrapped key. Reordering
     * only one side would feed each child constructor the wrong element.
     */
    public TlvSaSignInConfirmPinCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvPassCode = new TlvPassCode(decoder.getTlv());
        tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        tlvWrappedKek = new TlvWrappedKey(decoder.getTlv());
    }

    public static Builder newBuilder(TlvPassCode tlvPassCode, TlvProvisionAssertion tlvProvisionAssertion, TlvWrappedKey tlvWrappedKek) {
        return new Builder(tlvPassCode, tlvProvisionAssertion, tlvWrappedKek);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvPassCode.encode());
        encoder.putValue(tlvProvisionAssertion.encode());
        encoder.putValue(tlvWrappedKek.encode());
        return encoder.encode();
    }

    public TlvPassCode getTlvPassCode() {
        return tlvPassCode;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvWrappedKey getTlvWrappedKek() {
        return tlvWrappedKek;
    }

    /**
     * Fixed text keeps the pass code and key material out of string output.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure. A null child throws
        // IllegalArgumentException naming that field; otherwise the child's own validate runs.
        if (tlvPassCode == null) {
            throw new IllegalArgumentException("tlvPassCode is null");
        }
        tlvPassCode.validate();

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
