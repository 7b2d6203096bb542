/*
 * Encodes a TLV under tag 0x0035 carrying a four-byte value; only the value's length is checked,
 * never its contents. Builder stores the caller's array, and build validates it. The byte-array
 * constructor parses an encoded TLV without validating. encode writes the array back unchanged as
 * the value.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < ApTlvAuthInfo >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0035  |     Length        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |       AuthInfo                  |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag      : The tag ('AuthInfo') of this field is 0x0035.
 *      Length   : The length of the value field (in bytes).
 *      AuthInfo : 4 bytes.
 * </pre>
 */
public final class ApTlvAuthInfo extends Tlv {
    private static final short sTag = (short) 0x0035;

    /**
     * The builder path keeps the caller's array reference, so later changes to that array show up
     * in encode and getAuthInfo.
     */
    private final byte[] mAuthInfo;

    private ApTlvAuthInfo(final Builder builder) {
        super(sTag);
        mAuthInfo = builder.mAuthInfo;
    }

    /**
     * The parameter is a whole encoded TLV handed to TlvDecoder with sTag, not the four raw bytes;
     * raw bytes go through newBuilder instead.
     */
    public ApTlvAuthInfo(final byte[] authenticationInfo) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, authenticationInfo);
        mAuthInfo = decoder.getValue();
    }

    public static Builder newBuilder(final byte[] authenticationInfo) {
        return new Builder(authenticationInfo);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mAuthInfo);

        return encoder.encode();
    }

    public byte[] getAuthInfo() {
        return mAuthInfo;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthInfo is NULL", mAuthInfo);

        // Any length other than 4 is rejected, including an empty array. The byte values
        // themselves may be anything.
        Checks.checkArgument(4 == mAuthInfo.length,
                "mAuthInfo is INVALID :  " + mAuthInfo.length);
    }

    @Override
    public String toString() {
        // 53 is sTag 0x0035 in decimal.
        return KeyUtil.appendBytes(
                new StringBuilder("ApTlvAuthInfo { sTag = 53, mAuthInfo = "), mAuthInfo, " }");
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private byte[] mAuthInfo;

        private Builder(final byte[] authInfo) {
            mAuthInfo = authInfo;
        }

        @Override
        public ApTlvAuthInfo build() {
            final ApTlvAuthInfo apTlvAuthenticationInfo = new ApTlvAuthInfo(this);

            apTlvAuthenticationInfo.validate();

            return apTlvAuthenticationInfo;
        }
    }
}
