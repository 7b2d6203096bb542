/*
 * Builds a wrap command as a TLV element tagged 13602 whose only child is the encoded plain data.
 * Instances are created only through the Builder, whose build validates before returning.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrapCommand implements Tlv {
    private static final short sTag = (short) 13602;

    private final TlvPlainData tlvPlainData;

    private TlvWrapCommand(Builder builder) {
        this.tlvPlainData = builder.tlvPlainData;
    }

    public static Builder newBuilder(TlvPlainData tlvPlainData) {
        return new Builder(tlvPlainData);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Nests the plain data's own encoding as the single child value.
        encoder.putValue(tlvPlainData.encode());
        return encoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // The null check comes first, so a Builder given null fails at build with
        // IllegalArgumentException.
        if (null == tlvPlainData)
            throw new IllegalArgumentException("tlvPlainData is null");
        tlvPlainData.validate();
    }

    public static final class Builder {
        private final TlvPlainData tlvPlainData;

        private Builder(TlvPlainData tlvPlainData) {
            this.tlvPlainData = tlvPlainData;
        }

        public TlvWrapCommand build() {
            TlvWrapCommand command = new TlvWrapCommand(this);
            command.validate();
            return command;
        }
    }
}
