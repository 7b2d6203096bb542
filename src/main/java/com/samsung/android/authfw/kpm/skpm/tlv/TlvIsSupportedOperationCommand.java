/*
 * Builds the command that asks which operation support exists. It is an outer TLV under tag 12801
 * whose value is the full encoding of one nested TlvIsSupportedOperationType. Building validates
 * both layers through validate. Decoding strips the outer tag and hands the inner element to the
 * nested type's own decoding constructor, and encode reverses this by encoding the nested element
 * first and storing those bytes as the outer value.
 */
package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

public class TlvIsSupportedOperationCommand implements Tlv {
    private static final short sTag = 12801;
    private final TlvIsSupportedOperationType tlvIsSupportedOperationType;

    public static final class Builder {
        private final TlvIsSupportedOperationType tlvIsSupportedOperationType;

        private Builder(TlvIsSupportedOperationType tlvIsSupportedOperationType) {
            this.tlvIsSupportedOperationType = tlvIsSupportedOperationType;
        }

        public TlvIsSupportedOperationCommand build() {
            TlvIsSupportedOperationCommand tlvIsSupportedOperationCommand = new TlvIsSupportedOperationCommand(this);
            tlvIsSupportedOperationCommand.validate();
            return tlvIsSupportedOperationCommand;
        }
    }

    private TlvIsSupportedOperationCommand(Builder builder) {
        this.tlvIsSupportedOperationType = builder.tlvIsSupportedOperationType;
    }

    public TlvIsSupportedOperationCommand(byte[] encoded) {
        // The nested element is taken through getTlv, the same call the response class uses for
        // each nested element, rather than the getValue call the leaf classes use.
        this.tlvIsSupportedOperationType = new TlvIsSupportedOperationType(TlvDecoder.newDecoder(sTag, encoded).getTlv());
    }

    public static Builder newBuilder(TlvIsSupportedOperationType tlvIsSupportedOperationType) {
        return new Builder(tlvIsSupportedOperationType);
    }

    @Override
    public byte[] encode() {
        TlvEncoder newEncoder = TlvEncoder.newEncoder(sTag);
        newEncoder.putValue(this.tlvIsSupportedOperationType.encode());
        return newEncoder.encode();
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
        TlvIsSupportedOperationType tlvIsSupportedOperationType = this.tlvIsSupportedOperationType;
        // The null check runs before delegating, so validate fails with a clear message instead of
        // a NullPointerException on the nested call.
        if (tlvIsSupportedOperationType == null) {
            throw new IllegalArgumentException("tlvIsSupportedOperationType is null");
        }
        tlvIsSupportedOperationType.validate();
    }
}
