/*
 * Holds the final challenge, an opaque byte string of at most 32 bytes, under sTag. Objects built
 * with the builder are length-checked in build(); decoded objects are checked only if validate()
 * is called. encode() writes the bytes unchanged as the payload.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvFinalChallenge extends Tlv {
    private static final short sTag = (short)0x2E0A;    // Opaque, N(should be 32 bytes or less)

    private final byte[] mFinalChallenge;

    public static final class Builder extends Tlv.Builder {
        private byte[] mFinalChallenge;

        private Builder(byte[] finalChallenge) {
            mFinalChallenge = finalChallenge;
        }

        @Override
        public TlvFinalChallenge build() {
            TlvFinalChallenge tagFinalChallenge = new TlvFinalChallenge(this);
            tagFinalChallenge.validate();
            return tagFinalChallenge;
        }
    }

    private TlvFinalChallenge(Builder builder) {
        super(sTag);

        // The builder stores the caller's array without copying it, so later changes to that array
        // by the caller show up in this object.
        mFinalChallenge = builder.mFinalChallenge;  // Mandatory, max 32 bytes
    }

    public TlvFinalChallenge(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // The decoder accepts a payload of any length; the 32-byte limit is enforced only by
        // validate().
        mFinalChallenge = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] finalChallenge) {
        return new Builder(finalChallenge);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mFinalChallenge)
                .encode();
    }

    public byte[] getFinalChallenge() {
        // Returns the stored array itself, so the caller shares it with this object.
        return mFinalChallenge;
    }

    @Override
    public String toString() {
        StringBuilder sbPrint = new StringBuilder();
        sbPrint.append("TlvFinalChallenge")
                .append(" { ")
                .append("sTag = ").append(sTag)
                .append(", mFinalChallenge = ");

        return KeyUtil.appendBytes(sbPrint, mFinalChallenge, " }");
    }


    @Override
    public void validate() {
        Checks.checkNotNull("mFinalChallenge is NULL", mFinalChallenge);
        // The bound is inclusive: 32 bytes passes and 33 fails. An empty array also passes, since
        // only the upper bound is checked.
        Checks.checkArgument(mFinalChallenge.length <= 32,
                "mFinalChallenge is TOO LONG(max 32 bytes) : " + " " + mFinalChallenge.length);
    }
}
