/*
 * Builds and parses the command element with tag 0x3201, whose body is one nested
 * TlvIsSupportedOperationType element. encode() appends the nested element's full encoding as the
 * value. Decoding reverses this by taking one nested element with getTlv() and parsing it with the
 * type's decoding constructor, which checks tag 0x2905. Only the builder path calls validate(),
 * which then validates the nested type.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import com.samsung.android.authfw.common.tz.tlv.Tlv;
import com.samsung.android.authfw.common.tz.tlv.TlvEncoder;

public class TlvIsSupportedOperationCommand implements Tlv {
    private final TlvIsSupportedOperationType tlvIsSupportedOperationType;

    private static final short sTag = 0x3201;

    private TlvIsSupportedOperationCommand(Builder builder) {
        this.tlvIsSupportedOperationType = Builder.extractTlvIsSupportedOperationType(builder);
    }

    public TlvIsSupportedOperationCommand(byte[] encoded) {
        TlvDecoder decoder;
        decoder = TlvDecoder.newDecoder(sTag,encoded);

        // Any bytes after the first nested element are left unread and raise no error.
        this.tlvIsSupportedOperationType = new TlvIsSupportedOperationType(decoder.getTlv());
    }

    public static Builder newBuilder(TlvIsSupportedOperationType tlvIsSupportedOperationType) {
        return new Builder(tlvIsSupportedOperationType);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder;
        encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(this.tlvIsSupportedOperationType.encode());

        return encoder.encode();
    }

    public TlvIsSupportedOperationType getTlvIsSupportedOperationType() {
        return this.tlvIsSupportedOperationType;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // A null type can reach this check only through the builder, because decoding always
        // creates one.
        if (null == this.tlvIsSupportedOperationType)
            throw new IllegalArgumentException("tlvIsSupportedOperationType is null");

        this.tlvIsSupportedOperationType.validate();
    }

    public static final class Builder {
        private final TlvIsSupportedOperationType tlvIsSupportedOperationType;

        private Builder(TlvIsSupportedOperationType tlvIsSupportedOperationType) {
            this.tlvIsSupportedOperationType = tlvIsSupportedOperationType;
        }

        public static TlvIsSupportedOperationType extractTlvIsSupportedOperationType(Builder builder) {
            return builder.tlvIsSupportedOperationType;
        }

        public TlvIsSupportedOperationCommand build() {
            TlvIsSupportedOperationCommand ret = new TlvIsSupportedOperationCommand(this);
            ret.validate();
            return ret;
        }

    }
}
