/*
 * Wraps a challenge byte string as a TLV item with tag 37. Instances come either from raw bytes
 * through Builder, whose build() checks the length, or from decoding an encoded TLV with the same
 * tag. encode() writes the bytes back as the item's value, so a built instance can be read again
 * by the decoding constructor.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvChallenge extends Tlv {
    public static final class Builder extends Tlv.Builder {
        private byte[] mChallenge;

        private Builder(byte[] challenge) {
            this.mChallenge = challenge;
        }

        @Override
        public ApTlvChallenge build() {
            ApTlvChallenge instance = new ApTlvChallenge(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 37;

    private final byte[] mChallenge;

    private ApTlvChallenge(Builder builder) {
        super(sTag);
        mChallenge = builder.mChallenge;
    }

    /**
     * Unlike build(), this path does not call validate(), so the 8..64 length check applies only
     * if a caller runs validate() afterwards.
     */
    public ApTlvChallenge(byte[] encodedTlv) {
        super(sTag);
        mChallenge = TlvDecoder
                .newDecoder(sTag, encodedTlv)
                .getValue();
    }

    public static Builder newBuilder(byte[] challenge) {
        return new Builder(challenge);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putValue(mChallenge)
                .encode();
    }

    public byte[] getFinalChallenge() {
        return mChallenge;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApTlvChallenge { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mChallenge = ");

        return KeyUtil.appendBytes(builder, mChallenge, " }");
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mChallenge is NULL", mChallenge);

        // For example, a 7-byte array fails and a 32-byte array passes. The null check above must
        // run first, because reading length on null would throw before the range message is built.
        Checks.checkArgument(8 <= mChallenge.length && mChallenge.length <= 64,
                "mChallenge is INVALID[8...64] :  " + mChallenge.length);
    }
}
