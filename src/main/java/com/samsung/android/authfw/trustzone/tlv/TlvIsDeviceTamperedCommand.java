/*
 * Encodes the device-tamper query as a tag 0x350E element with an empty value. The Builder carries
 * no data, and validate() has nothing to check, so build() always succeeds.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvIsDeviceTamperedCommand implements Tlv {
    static private final short sTag = (short) 0x350E;

    // constructor
    private TlvIsDeviceTamperedCommand(Builder builder) {
    }

    static public Builder newBuilder() {
        return new Builder();
    }

    @Override
    public byte[] encode() {
        // No putValue call is made, which leaves the element's value empty.
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        return tlvEncoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {

    }

    static public final class Builder {
        private Builder() {

        }

        public TlvIsDeviceTamperedCommand build() {
            TlvIsDeviceTamperedCommand tlvIsDeviceTamperedCommand
                    = new TlvIsDeviceTamperedCommand(this);
            tlvIsDeviceTamperedCommand.validate();
            return tlvIsDeviceTamperedCommand;
        }
    }
}
