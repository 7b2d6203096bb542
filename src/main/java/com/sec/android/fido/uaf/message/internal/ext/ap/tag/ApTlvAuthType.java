/*
 * Encodes a one-byte TLV under tag 0x0034, which validate accepts only when the value equals 1.
 * Builder boxes the byte, and build validates it. The byte-array constructor reads one byte via
 * TlvDecoder.getByte and skips validation. encode writes the byte back with putByte.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < ApTlvAuthenticationType >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0034  |     0x0001        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |  Type       |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag      : The tag ('AuthenticationType') of this field is 0x0034.
 *      Length   : The length of the value field (in bytes).
 *      Type     : 1 byte, which MUST be 1.
 * </pre>
 */
public final class ApTlvAuthType extends Tlv {
    private static final short sTag = (short) 0x0034;

    /**
     * Boxed so validate can null-check it before the numeric comparison unboxes it.
     */
    private final Byte mAuthType;

    private ApTlvAuthType(final Builder builder) {
        super(sTag);
        mAuthType = builder.mAuthType;
    }

    public ApTlvAuthType(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);
        mAuthType = decoder.getByte();
    }

    public static Builder newBuilder(final byte authType) {
        return new Builder(authType);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putByte(mAuthType);

        return encoder.encode();
    }

    public byte getAuthType() {
        return mAuthType;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAuthType is NULL", mAuthType);

        // The byte is compared after promotion to int, so only 0x01 passes. Values such as 0 or 2
        // are rejected, with the value shown in the message.
        Checks.checkArgument(1 == mAuthType,
                "mAuthType is INVALID :  " + mAuthType);
    }

    @Override
    public String toString() {
        // The tag prints as decimal 52.
        return "ApTlvAuthType { "
                + "sTag = " + sTag
                + ", mAuthType = " + mAuthType
                + " }";
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private Byte mAuthType;

        private Builder(final byte authType) {
            mAuthType = authType;
        }

        @Override
        public ApTlvAuthType build() {
            // Because validation runs at build time, newBuilder((byte) 2).build() is rejected
            // here.
            final ApTlvAuthType apTlvAuthenticationType = new ApTlvAuthType(this);

            apTlvAuthenticationType.validate();

            return apTlvAuthenticationType;
        }
    }
}
