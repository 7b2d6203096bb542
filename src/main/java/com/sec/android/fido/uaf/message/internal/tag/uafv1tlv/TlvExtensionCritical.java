/*
 * Represents an extension as a nested tagged value whose payload is two child values: an extension
 * id followed by extension data. Encoding places each child's own encode() output into the
 * payload, id first. Decoding pulls two nested values in that same order and hands each to the
 * matching child's byte[] constructor. validate() checks both children for null and then runs each
 * child's own validation, so an id that is not valid UTF-8 fails here too.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvExtensionCritical extends TlvExtension {
    private static final short sTag = 0x3E11;   // TlvExtensionId, TlvExtensionData

    private final TlvExtensionId mTlvExtensionId;
    private final TlvExtensionData mTlvExtensionData;

    public static final class Builder extends Tlv.Builder {
        private TlvExtensionId mTlvExtensionId;
        private TlvExtensionData mTlvExtensionData;

        private Builder(TlvExtensionId id, TlvExtensionData data) {
            mTlvExtensionId = id;
            mTlvExtensionData = data;
        }

        @Override
        public TlvExtensionCritical build() {
            TlvExtensionCritical tlvExtension = new TlvExtensionCritical(this);
            // Validating inside build() means a builder-made extension has a UTF-8-checked id and
            // non-null data before anyone can use it.
            tlvExtension.validate();
            return tlvExtension;
        }
    }

    private TlvExtensionCritical(Builder builder) {
        super(sTag);

        mTlvExtensionId = builder.mTlvExtensionId;     // Mandatory
        mTlvExtensionData = builder.mTlvExtensionData; // Mandatory
    }

    public TlvExtensionCritical(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // The order matters: the first nested value is parsed as the id and the second as the
        // data. A payload with the two swapped would hand the data bytes to the id parser.
        mTlvExtensionId = new TlvExtensionId(tlvDecoder.getTlv());      // Mandatory
        mTlvExtensionData = new TlvExtensionData(tlvDecoder.getTlv());  // Mandatory
    }

    public static Builder newBuilder(TlvExtensionId tlvExtensionId, TlvExtensionData tlvExtensionData) {
        return new Builder(tlvExtensionId, tlvExtensionData);
    }

    @Override
    public byte[] encode() {
        // Each child is encoded in full and then written as part of this payload, giving a value
        // that contains two complete nested values.
        return TlvEncoder.newEncoder(sTag)
                .putValue(mTlvExtensionId.encode())
                .putValue(mTlvExtensionData.encode())
                .encode();
    }

    @Override
    public TlvExtensionData getTlvExtensionData() {
        return mTlvExtensionData;
    }

    @Override
    public TlvExtensionId getTlvExtensionId() {
        return mTlvExtensionId;
    }

    @Override
    public String toString() {
        return "TlvVendorSpecificExtension"
                + " { "
                + "sTag = " + sTag
                + ", mTlvExtensionId = " + mTlvExtensionId
                + ", mTlvExtensionData = " + mTlvExtensionData
                + " }";
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mTlvExtensionId is NULL", mTlvExtensionId);
        // The child's validate() is called only after its null check, since calling it on null
        // would throw a NullPointerException.
        mTlvExtensionId.validate();

        Checks.checkNotNull("mTlvExtensionData is NULL", mTlvExtensionData);
        mTlvExtensionData.validate();
    }
}
