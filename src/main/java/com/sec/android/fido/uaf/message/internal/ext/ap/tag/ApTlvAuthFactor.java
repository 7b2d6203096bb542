/*
 * Encodes a TLV under tag 0x0040 whose value must be exactly the eight big-endian bytes of the
 * long 2. The Builder path stores the caller's array and validates it. The parsing constructor
 * keeps the decoded value without validating it. encode writes the stored array back as the value,
 * and toString prints it through KeyUtil.appendBytes.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <pre>
 * < ApTlvAuthFactor >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0040  |     Length        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |  AuthenticationFactor           |
 *    + - - - - - - - - - - - +
 *
 *      Tag                  :  A field with a two-byte tag 'AuthenticationFactor', value is 0x0040.
 *      Length               :  The length of the value field (in bytes). It MUST be 8.
 *      AuthenticationFactor :  8 octets holding the long value 2.
 * </pre>
 */
public final class ApTlvAuthFactor extends Tlv {
    private static final short sTag = (short) 0x0040;

    private final byte[] mAuthFactor;

    private ApTlvAuthFactor(final Builder builder) {
        super(sTag);
        mAuthFactor = builder.mAuthFactor;
    }

    public ApTlvAuthFactor(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);
        mAuthFactor = decoder.getValue();
    }

    public static Builder newBuilder(final byte[] authFactor) {
        return new Builder(authFactor);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mAuthFactor);

        return encoder.encode();
    }

    public byte[] getAuthFactor() {
        return mAuthFactor;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthFactor is NULL", mAuthFactor);

        // Length is checked before content, so a wrong-size array reports its length; for example,
        // a 4-byte value gives "mAuthFactor is INVALID : 4".
        Checks.checkArgument(8 == mAuthFactor.length,
                "mAuthFactor is INVALID : " + mAuthFactor.length);

        // ByteBuffer defaults to big-endian, so putLong(2L) yields {0, 0, 0, 0, 0, 0, 0, 2}. Any
        // other 8 bytes fail this check, including the little-endian {2, 0, 0, 0, 0, 0, 0, 0}.
        Checks.checkArgument(Arrays.equals(ByteBuffer.allocate(8).putLong(2L).array(), mAuthFactor),
                "mAuthFactor is INVALID");
    }

    @Override
    public String toString() {
        // 64 in the label is sTag 0x0040 in decimal.
        return KeyUtil.appendBytes(
                new StringBuilder("ApTlvAuthFactor { sTag = 64, mAuthFactor = "), mAuthFactor, " }");
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private byte[] mAuthFactor;

        private Builder(final byte[] authFactor) {
            mAuthFactor = authFactor;
        }

        @Override
        public ApTlvAuthFactor build() {
            // Validation runs here, so newBuilder must be given exactly the eight-byte pattern
            // above.
            final ApTlvAuthFactor apTlvAuthenticateScreenLock = new ApTlvAuthFactor(this);

            apTlvAuthenticateScreenLock.validate();

            return apTlvAuthenticateScreenLock;
        }
    }
}
