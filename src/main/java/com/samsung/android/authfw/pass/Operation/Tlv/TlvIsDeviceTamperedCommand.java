/*
 * Builds the device-tamper query command, which has no fields: its encoding is just the outer tag
 * with an empty value. The builder and the byte[] constructor keep no data, and validate has
 * nothing to check.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvIsDeviceTamperedCommand implements Tlv {
    private static final short sTag = 13582;

    public static Builder newBuilder() {
        return new Builder();
    }

    private TlvIsDeviceTamperedCommand(Builder builder) {
    }

    /**
     * The decoder is created only for its handling of raw against sTag. Its result is discarded
     * because the command carries no fields.
     */
    public TlvIsDeviceTamperedCommand(byte[] raw) {
        TlvDecoder.newDecoder(sTag, raw);
    }

    @Override
    public byte[] encode() {
        // No values are added, so the encoding is the tag with an empty body.
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
    }

    public static final class Builder {
        private Builder() {
        }

        public TlvIsDeviceTamperedCommand build() {
            TlvIsDeviceTamperedCommand t = new TlvIsDeviceTamperedCommand(this);
            t.validate();
            return t;
        }
    }
}
