/*
 * Wraps a key identifier as opaque bytes under sTag. It is made either through the builder, which
 * null-checks the bytes in build(), or from a received payload, which is taken as is. encode()
 * writes the bytes unchanged.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvKeyId extends Tlv {
    private static final short sTag = (short)0x2E09;    // KeyId:Opaque

    private final byte[] mKeyId;

    public static final class Builder extends Tlv.Builder {
        private byte[] mKeyId;

        private Builder(byte[] keyId) {
            mKeyId = keyId;
        }

        @Override
        public TlvKeyId build() {
            TlvKeyId tagKeyId = new TlvKeyId(this);
            tagKeyId.validate();
            return tagKeyId;
        }
    }

    private TlvKeyId(Builder builder) {
        super(sTag);

        mKeyId = builder.mKeyId;  // Mandatory
    }

    public TlvKeyId(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // Any payload length, including zero, is accepted as the key id.
        mKeyId = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] keyId) {
        return new Builder(keyId);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mKeyId)
                .encode();
    }

    public byte[] getKeyId() {
        // Returns the stored array rather than a copy, so a caller's changes to it alter what this
        // object later encodes.
        return mKeyId;
    }

    @Override
    public String toString() {
        StringBuilder sbPrint = new StringBuilder();
        sbPrint.append("TlvKeyId")
                .append(" { ")
                .append("sTag = ").append(sTag)
                .append(", mKeyId = ");

        // Byte formatting and the closing " }" are delegated to KeyUtil.appendBytes.
        return KeyUtil.appendBytes(sbPrint, mKeyId, " }");
    }


    @Override
    public void validate() {
        // Null is the only condition checked; there is no length rule, so an empty key id is valid
        // here.
        Checks.checkNotNull("mKeyId is NULL", mKeyId);
    }
}
