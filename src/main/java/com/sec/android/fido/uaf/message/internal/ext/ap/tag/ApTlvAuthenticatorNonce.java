/*
 * Encodes a TLV under tag 0x0048 holding a variable-length nonce, which validate requires to be at
 * least 8 bytes with no upper bound. Builder stores the caller's array, and build validates it.
 * The byte-array constructor parses an encoded TLV and keeps the value without checking it. encode
 * writes the nonce back unchanged, and toString prints it through KeyUtil.appendBytes.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < ApTlvAuthenticatorNonce >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0048  |     Length        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     Authenticator_Nonce         |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag                 : A field with a 2-byte tag, value is 0x0048.
 *      Length              : The length of the Authenticator_Nonce value field (in bytes).
 *      Authenticator_Nonce : Variable length with minimum length 8 bytes.
 * </pre>
 */
public final class ApTlvAuthenticatorNonce extends Tlv {
    private static final short sTag = (short) 0x0048;

    /**
     * Holds the array as given or decoded; encode, getAuthnrNonce and toString all read this same
     * array.
     */
    private final byte[] mAuthnrNonce;

    private ApTlvAuthenticatorNonce(final Builder builder) {
        super(sTag);
        mAuthnrNonce = builder.mAuthnrNonce;
    }

    public ApTlvAuthenticatorNonce(final byte[] authnrNonce) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, authnrNonce);
        mAuthnrNonce = decoder.getValue();
    }

    public static Builder newBuilder(final byte[] authnrNonce) {
        return new Builder(authnrNonce);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mAuthnrNonce);

        return encoder.encode();
    }

    public byte[] getAuthnrNonce() {
        return mAuthnrNonce;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthnrNonce is NULL", mAuthnrNonce);

        // The bound is inclusive: an 8-byte nonce passes, while a 7-byte one fails with
        // "mAuthnrNonce is TOO SHORT : 7". Every longer nonce is accepted.
        Checks.checkArgument((8 <= mAuthnrNonce.length),
                "mAuthnrNonce is TOO SHORT : " + mAuthnrNonce.length);
    }

    @Override
    public String toString() {
        // 72 is sTag 0x0048 in decimal.
        return KeyUtil.appendBytes(
                new StringBuilder("ApTlvAuthenticatorNonce { sTag = 72, mAuthnrNonce = "), mAuthnrNonce, " }");
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private byte[] mAuthnrNonce;

        private Builder(final byte[] authnrNonce) {
            mAuthnrNonce = authnrNonce;
        }

        @Override
        public ApTlvAuthenticatorNonce build() {
            // build validates, so a short nonce passed to newBuilder is rejected here. A nonce
            // decoded through the byte-array constructor is checked only once validate is called.
            final ApTlvAuthenticatorNonce apTlvAuthenticatorNonce = new ApTlvAuthenticatorNonce(this);

            apTlvAuthenticatorNonce.validate();

            return apTlvAuthenticatorNonce;
        }
    }
}
