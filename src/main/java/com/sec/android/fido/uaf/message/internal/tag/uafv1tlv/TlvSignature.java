/*
 * Carries a signature as raw bytes inside a single tag-length-value element. The byte constructor
 * takes the element's value as the signature, and encode wraps it back under the same tag. Builder
 * validates before returning.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvSignature extends Tlv {

    private static final short sTag = 11782;

    private final byte[] mSignature;

    private TlvSignature(final Builder builder) {
        super(sTag);

        mSignature = builder.mSignature;
    }

    public TlvSignature(final byte[] valueBytes) {
        super(sTag);

        mSignature = TlvDecoder.newDecoder(sTag, valueBytes).getValue();
    }

    public static Builder newBuilder(final byte[] signature) {
        return new Builder(signature);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(mSignature).encode();
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller alter what encode
     * later writes.
     */
    public byte[] getSignature() {
        return mSignature;
    }

    @Override
    public void validate() {
        // Only null is rejected; an empty signature array passes.
        Checks.checkNotNull("mSignature is NULL", mSignature);
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("TlvSignature {");
        buf.append(" sTag = ");
        buf.append(sTag);
        buf.append(", mSignature = ");
        // KeyUtil.appendBytes formats the signature bytes and is given the closing " }", and its
        // result is the returned string.
        return KeyUtil.appendBytes(buf, mSignature, " }");
    }

    public static final class Builder extends Tlv.Builder {

        private byte[] mSignature;

        private Builder(final byte[] signature) {
            mSignature = signature;
        }

        @Override
        public TlvSignature build() {
            final TlvSignature tlvSignature = new TlvSignature(this);
            tlvSignature.validate();
            return tlvSignature;
        }
    }
}
