/*
 * Wraps an opaque byte array, the payload of an extension, under sTag. The only rule validate()
 * enforces is that the array is non-null; an empty array passes.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvExtensionData extends Tlv {
    private static final short sTag = 0x2E14;

    private final byte[] mData;

    public static final class Builder extends Tlv.Builder {
        private byte[] mData;

        private Builder(byte[] data) {
            mData = data;
        }

        @Override
        public TlvExtensionData build() {
            TlvExtensionData tlvExtension = new TlvExtensionData(this);
            tlvExtension.validate();
            return tlvExtension;
        }
    }

    private TlvExtensionData(Builder builder) {
        super(sTag);

        mData = builder.mData;
    }

    public TlvExtensionData(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // The whole payload becomes mData with no length or content check.
        mData = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] data) {
        return new Builder(data);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mData)
                .encode();
    }

    public byte[] getData() {
        // Returns the stored array itself, not a copy, so a caller's changes to it show up in
        // later encode() and toString() output.
        return mData;
    }

    @Override
    public String toString() {
        StringBuilder sbPrint = new StringBuilder();
        sbPrint.append("TlvCounters")
                .append(" { ")
                .append("sTag = ").append(sTag)
                .append(", mData = ");

        // KeyUtil.appendBytes formats the bytes and appends the closing " }".
        return KeyUtil.appendBytes(sbPrint, mData, " }");
    }


    @Override
    public void validate() {
        Checks.checkNotNull("mData is NULL", mData);
    }
}
