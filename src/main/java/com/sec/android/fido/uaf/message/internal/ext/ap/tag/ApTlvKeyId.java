/*
 * Wraps a key identifier byte string as a TLV item with tag 40, which ApTlvDeregisterData nests as
 * its value. Instances come from Builder, whose build() validates them, or from decoding an
 * encoded TLV with the same tag. encode() writes the bytes back as the value.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvKeyId extends Tlv {
    public static final class Builder extends Tlv.Builder {
        private byte[] mKeyId;

        private Builder(byte[] keyId) {
            this.mKeyId = keyId;
        }

        @Override
        public ApTlvKeyId build() {
            ApTlvKeyId instance = new ApTlvKeyId(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 40;

    private final byte[] mKeyId;

    private ApTlvKeyId(Builder builder) {
        super(sTag);
        mKeyId = builder.mKeyId;
    }

    /**
     * ApTlvDeregisterData uses this constructor to decode its nested item. validate() is not
     * called here.
     */
    public ApTlvKeyId(byte[] encodedTlv) {
        super(sTag);
        mKeyId = TlvDecoder
                .newDecoder(sTag, encodedTlv)
                .getValue();
    }

    public static Builder newBuilder(byte[] keyId) {
        return new Builder(keyId);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putValue(mKeyId)
                .encode();
    }

    public byte[] getKeyId() {
        return mKeyId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApTlvKeyId { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mKeyId = ");

        return KeyUtil.appendBytes(builder, mKeyId, " }");
    }

    @Override
    public void validate() {
        // Only non-null is required, so an empty key id passes both here and in
        // ApTlvDeregisterData.validate(), which delegates to this method.
        Checks.checkNotNull("mKeyId is NULL", mKeyId);
    }
}
