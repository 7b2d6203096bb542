/*
 * Builds an unwrap command as a root element holding one wrapped-data child, encoded for sending;
 * there is no stream constructor, so it only works in one direction.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvUnwrapCommand implements Tlv {
    private static final short sTag = (short) 0x3523;

    /**
     * Required: validate rejects null and otherwise hands off to the child's own validate.
     */
    private final TlvWrappedData tlvWrappedData;

    private TlvUnwrapCommand(Builder builder) {
        this.tlvWrappedData = builder.tlvWrappedData;
    }

    public static Builder newBuilder(TlvWrappedData tlvWrappedData) {
        return new Builder(tlvWrappedData);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        // The child's complete encoding becomes the root value, giving root(wrappedData).
        tlvEncoder.putValue(this.tlvWrappedData.encode());
        return tlvEncoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvWrappedData != null) {
            this.tlvWrappedData.validate();
        } else {
            throw new IllegalArgumentException("tlvWrappedData is null");
        }
    }

    public static final class Builder {
        private final TlvWrappedData tlvWrappedData;

        private Builder(TlvWrappedData tlvWrappedData) {
            this.tlvWrappedData = tlvWrappedData;
        }

        /**
         * Validates before returning, so a null or invalid child surfaces here as
         * IllegalArgumentException.
         */
        public TlvUnwrapCommand build() {
            TlvUnwrapCommand tlvUnwrapCommand = new TlvUnwrapCommand(this);
            tlvUnwrapCommand.validate();
            return tlvUnwrapCommand;
        }
    }
}
