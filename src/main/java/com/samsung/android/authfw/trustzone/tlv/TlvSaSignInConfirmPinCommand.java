/*
 * Models a command as one tagged TLV carrying a passcode, a provision assertion and a wrapped key,
 * in that order. The builder takes all three parts at once and build() validates them, while the
 * byte constructor only parses. encode() writes the children in the order the byte constructor
 * reads them.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSaSignInConfirmPinCommand implements Tlv {
    private final TlvPassCode tlvPassCode;
    private final TlvProvisionAssertion tlvProvisionAssertion;
    private final TlvWrappedKey tlvWrappedKek;
    /**
     * Tag checked by the decoder on input and written by the encoder on output.
     */
    private static final short sTag = 0x3513;

    private TlvSaSignInConfirmPinCommand(Builder builder) {
        tlvPassCode = builder.tlvPassCode;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvWrappedKek = builder.tlvWrappedKek;
    }

    /**
     * Consumes three children in sequence with no validation; reordering these reads would
     * misassign fields.
     */
    public TlvSaSignInConfirmPinCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvPassCode = new TlvPassCode(decoder.getTlv());
        tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        tlvWrappedKek = new TlvWrappedKey(decoder.getTlv());
    }

    /**
     * Every part is mandatory; nulls pass through here and are rejected by build().
     */
    public static Builder newBuilder(TlvPassCode tlvPassCode,
                                     TlvProvisionAssertion tlvProvisionAssertion,
                                     TlvWrappedKey tlvWrappedKek) {
        return new Builder(tlvPassCode, tlvProvisionAssertion, tlvWrappedKek);
    }

    /**
     * Fails on the first null in the order passcode, assertion, wrapped key; each non-null part
     * runs its own validate().
     */
    @Override
    public void validate() {
        if (tlvPassCode == null) {
            throw new IllegalArgumentException("tlvPassCode is null");
        } else {
            tlvPassCode.validate();
        }

        if (tlvProvisionAssertion == null) {
            throw new IllegalArgumentException("tlvProvisionAssertion is null");
        } else {
            tlvProvisionAssertion.validate();
        }

        if (tlvWrappedKek == null) {
            throw new IllegalArgumentException("tlvWrappedKek is null");
        } else {
            tlvWrappedKek.validate();
        }
    }

    /**
     * Must keep the byte constructor's order so that encoded output parses back into the same
     * fields.
     */
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvPassCode.encode());
        encoder.putValue(tlvProvisionAssertion.encode());
        encoder.putValue(tlvWrappedKek.encode());
        return encoder.encode();
    }

    /**
     * A fixed text keeps the passcode and other parts out of string output.
     */
    @Override
    public String toString() {
        return "hidden field";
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

    public static final class Builder {
        private final TlvPassCode tlvPassCode;
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private final TlvWrappedKey tlvWrappedKek;

        private Builder(TlvPassCode tlvPassCode, TlvProvisionAssertion tlvProvisionAssertion,
                TlvWrappedKey tlvWrappedKek) {
            this.tlvPassCode = tlvPassCode;
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            this.tlvWrappedKek = tlvWrappedKek;
        }

        /**
         * Constructs and then validates, so a null or invalid part throws instead of returning a
         * command.
         */
        public TlvSaSignInConfirmPinCommand build() {
            TlvSaSignInConfirmPinCommand command = new TlvSaSignInConfirmPinCommand(this);
            command.validate();
            return command;
        }
    }
}
