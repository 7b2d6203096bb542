/*
 * Wraps a single nested key handle element inside an outer TLV with tag 0x3202, so the encoded
 * command is a 0x3202 element whose value is the full 0x2901 element. Building validates both
 * levels, while decoding reads the first nested element and lets TlvKeyhandle decode it.
 */
package com.samsung.android.authfw.common.tz.tlv;

public class TlvSkpmProvisioningCommand implements Tlv {

    private static final short sTag = (short) 0x3202;

    private final TlvKeyhandle tlvKeyhandle;

    public static final class Builder {

        private final TlvKeyhandle tlvKeyhandle;

        private Builder(TlvKeyhandle tlvKeyhandle) {
            this.tlvKeyhandle = tlvKeyhandle;
        }

        public TlvSkpmProvisioningCommand build() {
            TlvSkpmProvisioningCommand tlv = new TlvSkpmProvisioningCommand(this);
            tlv.validate();
            return tlv;
        }
    }

    private TlvSkpmProvisioningCommand(Builder builder) {
        tlvKeyhandle = builder.tlvKeyhandle;
    }

    public TlvSkpmProvisioningCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        // getTlv yields the nested element with its own tag, which is the form TlvKeyhandle's
        // byte[] constructor expects.
        tlvKeyhandle = new TlvKeyhandle(decoder.getTlv());
    }

    public static Builder newBuilder(TlvKeyhandle tlv) {
        return new Builder(tlv);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvKeyhandle.encode());
        return encoder.encode();
    }

    public TlvKeyhandle getTlvKeyhandle() {
        return tlvKeyhandle;
    }

    @Override
    public void validate() {
        if (tlvKeyhandle == null) {
            throw new IllegalArgumentException("tlvKeyhandle is null");
        }
        // Because this delegates, a null or empty handle also makes the command's build fail.
        tlvKeyhandle.validate();
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
