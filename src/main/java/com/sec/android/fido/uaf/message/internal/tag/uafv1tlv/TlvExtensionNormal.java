/*
 * Represents a second kind of extension under its own tag, sTag, with the same layout as the
 * critical form: a nested extension id followed by nested extension data. Building validates both
 * children and decoding parses both children. Encoding emits each child's full encoding in a fixed
 * order. Both extension forms expose their children through the same getter methods, so code
 * holding the shared parent type can read either form the same way.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvExtensionNormal extends TlvExtension {
    private static final short sTag = 0x3E12;   // TlvExtensionId, TlvExtensionData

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
        public TlvExtensionNormal build() {
            TlvExtensionNormal tlvExtension = new TlvExtensionNormal(this);
            // build() validates before returning. This includes the child id's UTF-8 check, so a
            // builder-made extension never carries an id that is not valid UTF-8.
            tlvExtension.validate();
            return tlvExtension;
        }
    }

    private TlvExtensionNormal(Builder builder) {
        super(sTag);

        mTlvExtensionId = builder.mTlvExtensionId;     // Mandatory
        mTlvExtensionData = builder.mTlvExtensionData; // Mandatory
    }

    public TlvExtensionNormal(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // getTlv is called twice in order: the first nested value must be the id and the second
        // the data. Decoding does not validate the children.
        mTlvExtensionId = new TlvExtensionId(tlvDecoder.getTlv());      // Mandatory
        mTlvExtensionData = new TlvExtensionData(tlvDecoder.getTlv());  // Mandatory
    }

    public static Builder newBuilder(TlvExtensionId tlvExtensionId, TlvExtensionData tlvExtensionData) {
        return new Builder(tlvExtensionId, tlvExtensionData);
    }

    @Override
    public byte[] encode() {
        // The id is written before the data, matching the read order in the byte[] constructor, so
        // encode then decode yields equal children.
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
        // Each child's validate() runs after its null check, so a null child is reported before
        // any call is made on it.
        mTlvExtensionId.validate();

        Checks.checkNotNull("mTlvExtensionData is NULL", mTlvExtensionData);
        mTlvExtensionData.validate();
    }
}
