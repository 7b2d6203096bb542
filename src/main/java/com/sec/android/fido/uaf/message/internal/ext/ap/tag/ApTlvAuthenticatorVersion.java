/*
 * Encodes a TLV under tag 0x0038 holding an authenticator version, which validate requires to be
 * exactly four bytes; the bytes themselves are not interpreted. Builder stores the caller's array,
 * and build validates it. The byte-array constructor parses an encoded TLV without validating.
 * encode writes the four bytes back as the value, and toString prints them with
 * KeyUtil.appendBytes.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < ApTlvAuthenticatorVersion >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0038  |     Length        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     Authenticator_Version       |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag                      :   A field with a two-byte tag with value 0x0038
 *      Length                   :   The length of the value field (in bytes).
 *      Authenticator_Version    :   4 octets of data.
 * </pre>
 */
public final class ApTlvAuthenticatorVersion extends Tlv {
    private static final short sTag = (short) 0x0038;

    /**
     * The same array flows through encode, getAuthenticatorVersion and toString. The builder path
     * keeps the caller's reference rather than a copy.
     */
    private final byte[] mAuthenticatorVersion;

    private ApTlvAuthenticatorVersion(final Builder builder) {
        super(sTag);
        mAuthenticatorVersion = builder.mAuthenticatorVersion;
    }

    /**
     * The buffer is a complete encoded TLV handed to TlvDecoder with sTag. The value it yields is
     * not length-checked until validate runs.
     */
    public ApTlvAuthenticatorVersion(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);
        mAuthenticatorVersion = decoder.getValue();
    }

    public static Builder newBuilder(final byte[] authVersion) {
        return new Builder(authVersion);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mAuthenticatorVersion);

        return encoder.encode();
    }

    public byte[] getAuthenticatorVersion() {
        return mAuthenticatorVersion;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthenticatorVersion is NULL", mAuthenticatorVersion);

        // Exactly 4 bytes are required, so 3 or 5 bytes both fail; the message ends with the
        // actual length.
        Checks.checkArgument(4 == mAuthenticatorVersion.length,
                "mAuthenticatorVersion is INVALID : " + mAuthenticatorVersion.length);
    }

    @Override
    public String toString() {
        // 56 is sTag 0x0038 in decimal.
        return KeyUtil.appendBytes(
                new StringBuilder("ApTlvAuthenticatorVersion { sTag = 56, mAuthenticatorVersion = "),
                mAuthenticatorVersion, " }");
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private byte[] mAuthenticatorVersion;

        private Builder(final byte[] authenticatorVersion) {
            mAuthenticatorVersion = authenticatorVersion;
        }

        @Override
        public ApTlvAuthenticatorVersion build() {
            // Validation runs before return, so a wrong-length version passed to newBuilder is
            // rejected here.
            final ApTlvAuthenticatorVersion apTlvAuthenticatorVersion = new ApTlvAuthenticatorVersion(this);

            apTlvAuthenticatorVersion.validate();

            return apTlvAuthenticatorVersion;
        }
    }
}
