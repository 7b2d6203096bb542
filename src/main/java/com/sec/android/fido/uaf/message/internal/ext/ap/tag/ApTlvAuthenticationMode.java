/*
 * Encodes a one-byte TLV under tag 0x0047, which validate accepts only when the value is 1 or 2.
 * Builder boxes the byte, and build validates it. The byte-array constructor reads one byte
 * through TlvDecoder.getByte without validating, so the caller must run validate on decoded input.
 * encode writes the byte back with putByte.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < ApTlvAuthenticationMode >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0047  |     0x0001        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |  Mode ID    |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag      : The tag ('AuthenticationMode') of this field is 0x0047.
 *      Length   : The length of the value field (in bytes).
 *      Mode ID  : 1 byte for Authentication Mode, 0x01 or 0x02.
 * </pre>
 */
public final class ApTlvAuthenticationMode extends Tlv {
    private static final short sTag = (short) 0x0047;

    /**
     * Held as a boxed Byte, so validate's null check runs before the two comparisons that unbox
     * it.
     */
    private final Byte mAuthenticationMode;

    private ApTlvAuthenticationMode(final Builder builder) {
        super(sTag);
        mAuthenticationMode = builder.mAuthenticationMode;
    }

    public ApTlvAuthenticationMode(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);
        mAuthenticationMode = decoder.getByte();
    }

    public static Builder newBuilder(final byte authenticationMode) {
        return new Builder(authenticationMode);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putByte(mAuthenticationMode);

        return encoder.encode();
    }

    public byte getAuthenticationMode() {
        return mAuthenticationMode;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthenticationMode is NULL", mAuthenticationMode);

        // Both comparisons use the signed value promoted to int. 0x01 and 0x02 pass, while 0x00,
        // 0x03 or 0x81 (read as -127) fail. Unlike the other checks, the message does not include
        // the rejected value.
        Checks.checkArgument(1 == mAuthenticationMode
                        || 2 == mAuthenticationMode,
                "mAuthenticationMode is INVALID");
    }

    @Override
    public String toString() {
        // sTag prints in decimal as 71.
        return "ApTlvAuthenticationMode { "
                + "sTag = " + sTag
                + ", mAuthenticationMode = " + mAuthenticationMode
                + " }";
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private Byte mAuthenticationMode;

        private Builder(final byte authenticationMode) {
            mAuthenticationMode = authenticationMode;
        }

        @Override
        public ApTlvAuthenticationMode build() {
            // The mode is checked here, so only builders given 1 or 2 produce an instance.
            final ApTlvAuthenticationMode apTlvAuthenticationMode = new ApTlvAuthenticationMode(this);

            apTlvAuthenticationMode.validate();

            return apTlvAuthenticationMode;
        }
    }
}
