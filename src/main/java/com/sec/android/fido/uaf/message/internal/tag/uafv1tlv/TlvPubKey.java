/*
 * Carries a public key as raw bytes inside a single tag-length-value element. The byte constructor
 * takes the element's value as the key, and encode wraps it back under the same tag. Builder
 * validates the result before returning it.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvPubKey extends Tlv {

    private static final short sTag = 11788;

    private final byte[] mPubKey;

    private TlvPubKey(final Builder builder) {
        super(sTag);

        mPubKey = builder.mPubKey;
    }

    public TlvPubKey(final byte[] valueBytes) {
        super(sTag);

        mPubKey = TlvDecoder.newDecoder(sTag, valueBytes).getValue();
    }

    public static Builder newBuilder(final byte[] pubKey) {
        return new Builder(pubKey);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(mPubKey).encode();
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what encode
     * writes.
     */
    public byte[] getPubKey() {
        return mPubKey;
    }

    @Override
    public void validate() {
        // Only null is rejected; an empty key array passes this check.
        Checks.checkNotNull("mPubKey is NULL", mPubKey);
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("TlvPubKey {");
        buf.append(" sTag = ");
        buf.append(sTag);
        buf.append(", mPubKey = ");
        // Formatting of the key bytes and the closing " }" is left to KeyUtil.appendBytes, whose
        // result is returned as the string.
        return KeyUtil.appendBytes(buf, mPubKey, " }");
    }

    public static final class Builder extends Tlv.Builder {

        private byte[] mPubKey;

        private Builder(final byte[] pubKey) {
            mPubKey = pubKey;
        }

        @Override
        public TlvPubKey build() {
            final TlvPubKey tlvPubKey = new TlvPubKey(this);
            tlvPubKey.validate();
            return tlvPubKey;
        }
    }
}
