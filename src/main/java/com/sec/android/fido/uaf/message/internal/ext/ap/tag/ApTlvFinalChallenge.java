/*
 * Wraps a final challenge byte string as a TLV item with tag 43. Instances are built through
 * Builder, with a length check in build(), or decoded from an encoded TLV with the same tag.
 * encode() writes the bytes back as the item's value.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvFinalChallenge extends Tlv {
    public static final class Builder extends Tlv.Builder {
        private byte[] mFinalChallenge;

        private Builder(byte[] finalChallenge) {
            this.mFinalChallenge = finalChallenge;
        }

        @Override
        public ApTlvFinalChallenge build() {
            ApTlvFinalChallenge instance = new ApTlvFinalChallenge(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 43;

    private final byte[] mFinalChallenge;

    private ApTlvFinalChallenge(Builder builder) {
        super(sTag);
        mFinalChallenge = builder.mFinalChallenge;
    }

    /**
     * The decoding constructor does not call validate(), so a value longer than 32 bytes is
     * rejected only if validate() is called later.
     */
    public ApTlvFinalChallenge(byte[] encodedTlv) {
        super(sTag);
        mFinalChallenge = TlvDecoder
                .newDecoder(sTag, encodedTlv)
                .getValue();
    }

    public static Builder newBuilder(byte[] finalChallenge) {
        return new Builder(finalChallenge);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putValue(mFinalChallenge)
                .encode();
    }

    public byte[] getFinalChallenge() {
        return mFinalChallenge;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApTlvFinalChallenge { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mFinalChallenge = ");

        // KeyUtil.appendBytes adds the bytes and the closing suffix, and its result is the
        // returned string.
        return KeyUtil.appendBytes(builder, mFinalChallenge, " }");
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mFinalChallenge is NULL", mFinalChallenge);

        // Only an upper bound applies: an empty array passes (0 <= 32) and 33 bytes fail.
        // ApTlvChallenge differs, since it also needs at least 8 bytes.
        Checks.checkArgument(mFinalChallenge.length <= 32,
                "mFinalChallenge is TOO LONG(max 32 bytes) :  " + mFinalChallenge.length);
    }
}
