/*
 * Builds an element with tag 0x3203 and no value. It has no fields, so validate() accepts
 * everything. There is no decoding constructor, and instances come only from newBuilder().build().
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvGetTaVersionCommand implements Tlv {
    private static final short sTag = 0x3203;

    private TlvGetTaVersionCommand(Builder builder) {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);
        return encoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
    }

    public static final class Builder {

        private Builder() { }

        public TlvGetTaVersionCommand build() {
            TlvGetTaVersionCommand ret = new TlvGetTaVersionCommand(this);
            ret.validate();
            return ret;
        }
    }
}
