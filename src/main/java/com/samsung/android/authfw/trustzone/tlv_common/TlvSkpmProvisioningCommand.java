/*
 * Builds and parses a command element with tag 0x3202 whose body is one nested TlvKeyhandle
 * element. encode() places the key handle's full encoding as its value. The decoding constructor
 * takes the next nested element with getTlv() and hands it to TlvKeyhandle's decoding constructor,
 * which requires tag 0x2901. Only build() runs validate(), which checks that the key handle is
 * present and then validates it in turn.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvSkpmProvisioningCommand implements Tlv {
    private final TlvKeyhandle tlvKeyhandle;

    private static final short sTag = 0x3202;

    private TlvSkpmProvisioningCommand(Builder builder) {
        this.tlvKeyhandle = Builder.extractTlvKeyhandle(builder);
    }

    public TlvSkpmProvisioningCommand(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);

        // Bytes after the first nested element are neither read nor checked.
        this.tlvKeyhandle = new TlvKeyhandle(decoder.getTlv());
    }

    public static Builder newBuilder(TlvKeyhandle tlvKeyhandle) {
        return new Builder(tlvKeyhandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(this.tlvKeyhandle.encode());

        return encoder.encode();
    }

    public TlvKeyhandle getTlvKeyhandle() {
        return this.tlvKeyhandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == this.tlvKeyhandle)
            throw new IllegalArgumentException("tlvKeyhandle is null");

        this.tlvKeyhandle.validate();
    }

    public static final class Builder {
        private final TlvKeyhandle tlvKeyhandle;

        private Builder(TlvKeyhandle tlvKeyhandle) {
            this.tlvKeyhandle = tlvKeyhandle;
        }

        public static TlvKeyhandle extractTlvKeyhandle(Builder builder) {
            return builder.tlvKeyhandle;
        }

        public TlvSkpmProvisioningCommand build() {
            TlvSkpmProvisioningCommand ret = new TlvSkpmProvisioningCommand(this);
            ret.validate();
            return ret;
        }

    }
}
