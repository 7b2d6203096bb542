/*
 * Wraps AAID bytes as a TLV under tag 0x0027. The Builder path stores the caller's bytes and runs
 * validate before returning. The byte-array constructor instead parses an encoded TLV and leaves
 * validation to the caller. encode writes the stored bytes back as the value under the same tag.
 * validate and toString both read those bytes as a String in the platform default charset.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.util.TypeValidator;

/**
 * <pre>
 * < ApTlvAaid >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+ // // -+-+-+-+
 *    |     0x0027  |     Length        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+ // // -+-+-+-+
 *    |                   Aaid            |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+ // // -+-+-+-+
 *
 *      Tag      : The tag ('Aaid') of this field is 0x0027.
 *      Length   : The length of the value field that follows (in bytes).
 *      Aaid     : The AAID string; its format is checked by TypeValidator.isValidAaid.
 * </pre>
 */
public final class ApTlvAaid extends Tlv {
    private static final short sTag = 0x0027;

    /**
     * Raw AAID bytes. The builder path keeps the caller's array itself, not a copy, so later
     * changes to that array also change what encode writes.
     */
    private final byte[] mAaid;

    private ApTlvAaid(final Builder builder) {
        super(sTag);
        mAaid = builder.mAaid;
    }

    /**
     * Passes sTag and the whole encoded buffer to TlvDecoder and keeps the value it returns.
     * Unlike build, this path never calls validate, so call validate before trusting mAaid.
     */
    public ApTlvAaid(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);
        mAaid = decoder.getValue();
    }

    public static Builder newBuilder(final byte[] aaid) {
        return new Builder(aaid);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putValue(mAaid);

        return encoder.encode();
    }

    public byte[] getAaid() {
        return mAaid;
    }

    @Override
    public void validate() {
        // Null is checked first because the format check below builds a String from the bytes.
        Checks.checkNotNull("mAaid is NULL", mAaid);

        Checks.checkArgument(TypeValidator.isValidAaid(new String(mAaid)), "aaid is INVALID format : " + new String(mAaid));
    }

    @Override
    public String toString() {
        // The literal 39 is sTag in decimal (0x0027 = 2*16 + 7).
        return KeyUtil.appendString(
                new StringBuilder("TlvAaid { sTag = 39, mAaid = "), new String(mAaid), " }"
        );
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private byte[] mAaid;

        private Builder(final byte[] aaid) {
            mAaid = aaid;
        }

        @Override
        public ApTlvAaid build() {
            // validate runs on every Builder-made instance before it is returned, so an AAID that
            // TypeValidator.isValidAaid rejects is caught here rather than at encode time.
            final ApTlvAaid apTlvAaid = new ApTlvAaid(this);

            apTlvAaid.validate();

            return apTlvAaid;
        }
    }
}
