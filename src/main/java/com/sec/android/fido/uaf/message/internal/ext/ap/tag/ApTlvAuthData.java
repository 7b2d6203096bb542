/*
 * Builds a composite TLV under tag 0x0024 whose value is a challenge TLV followed by a user-name
 * TLV. encode places each child's full encoding into the value. The byte-array constructor pulls
 * the children back out with two getTlv calls in the same order, so encode and the parser must
 * stay in step. validate null-checks each child and then delegates to that child's validate. build
 * runs validate; the parsing constructor does not.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvAuthData extends Tlv {
    private static final short sTag = 0x0024;

    private final ApTlvChallenge mApTlvChallenge;
    private final ApTlvUserName mApTlvUserName;

    private ApTlvAuthData(final Builder builder) {
        super(sTag);
        mApTlvChallenge = builder.mApTlvChallenge;
        mApTlvUserName = builder.mApTlvUserName;
    }

    public ApTlvAuthData(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);

        // The first nested TLV is taken as the challenge and the second as the user name. Swapping
        // these lines without also swapping encode breaks decoding of data this class produced.
        mApTlvChallenge = new ApTlvChallenge(decoder.getTlv());
        mApTlvUserName = new ApTlvUserName(decoder.getTlv());
    }

    public static Builder newBuilder(final ApTlvChallenge challenge, final ApTlvUserName userName) {
        return new Builder(challenge, userName);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        // putValue receives each child's complete encode() output, so the parent's value holds
        // both nested TLVs back to back.
        encoder.putValue(mApTlvChallenge.encode());
        encoder.putValue(mApTlvUserName.encode());

        return encoder.encode();
    }

    public ApTlvChallenge getApTlvChallenge() {
        return mApTlvChallenge;
    }

    public ApTlvUserName getApTlvUserName() {
        return mApTlvUserName;
    }

    @Override
    public void validate() {
        // Each null check comes before the child's validate call, which on null would throw
        // NullPointerException.
        Checks.checkNotNull("mApTlvChallenge is NULL", mApTlvChallenge);
        mApTlvChallenge.validate();

        Checks.checkNotNull("mApTlvUserName is NULL", mApTlvUserName);
        mApTlvUserName.validate();
    }

    @Override
    public String toString() {
        return "ApTlvAuthData { "
                + "sTag = " + sTag
                + ", mApTlvChallenge = " + mApTlvChallenge
                + ", mApTlvUserName = " + mApTlvUserName
                + " }";
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private ApTlvChallenge mApTlvChallenge;
        private ApTlvUserName mApTlvUserName;

        private Builder(final ApTlvChallenge challenge, final ApTlvUserName userName) {
            mApTlvChallenge = challenge;
            mApTlvUserName = userName;
        }

        @Override
        public ApTlvAuthData build() {
            final ApTlvAuthData apTlvAuthenticationRequest = new ApTlvAuthData(this);

            apTlvAuthenticationRequest.validate();

            return apTlvAuthenticationRequest;
        }
    }
}
