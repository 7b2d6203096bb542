/*
 * Encodes a one-byte signature-algorithm TLV under tag 0x0033, which validate accepts only when
 * the value is 3. Builder boxes the primitive byte into a Byte, and build validates it. The
 * byte-array constructor reads a single byte through TlvDecoder without validating. encode writes
 * that byte back with putByte, so the value stays one byte, as drawn above.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * <pre>
 * < ApTlvAlgorithm >
 *
 *      0           1                   3
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    |     0x0033  |     0x0001        |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *    | Algorithm   |
 *    +-+-+-+-+-+-+-+-+-+-+-+-+
 *
 *      Tag        : The tag ('Algorithm') of this field is 0x0033.
 *      Length     : The length of the value field (in bytes).
 *      Algorithm  : 1 byte for signature algorithm, which MUST be 3.
 * </pre>
 */
public final class ApTlvAlgorithm extends Tlv {
    // The tag ('SignatureAlgorithm') of this field is 0x0033.
    private static final short sTag = (short) 0x0033;

    /**
     * Held as a boxed Byte so validate can null-check it; getAlgorithm and the comparison in
     * validate unbox it.
     */
    private final Byte mAlgorithm;

    private ApTlvAlgorithm(final Builder builder) {
        super(sTag);
        mAlgorithm = builder.mAlgorithm;
    }

    public ApTlvAlgorithm(final byte[] buffer) {
        super(sTag);

        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, buffer);
        mAlgorithm = decoder.getByte();
    }

    public static Builder newBuilder(final byte algorithm) {
        return new Builder(algorithm);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

        encoder.putByte(mAlgorithm);

        return encoder.encode();
    }

    public byte getAlgorithm() {
        return mAlgorithm;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mAlgorithm is NULL", mAlgorithm);

        // The signed byte is promoted to int before comparing, so only 0x03 passes. A byte such as
        // 0x83 reads as -125 and is rejected.
        Checks.checkArgument(3 == mAlgorithm,
                "mAlgorithm is INVALID :  " + mAlgorithm);
    }

    @Override
    public String toString() {
        // sTag prints in decimal, so the output shows sTag = 51 for 0x0033.
        return "ApTlvSignatureAlgorithm { "
                + "sTag = " + sTag
                + ", mAlgorithm = " + mAlgorithm
                + " }";
    }

    public static final class Builder extends com.sec.android.fido.uaf.message.internal.tag.Tlv.Builder {
        private Byte mAlgorithm;

        private Builder(byte algorithm) {
            mAlgorithm = algorithm;
        }

        @Override
        public ApTlvAlgorithm build() {
            // build calls validate, so any algorithm byte other than 3 is caught here instead of
            // being encoded.
            final ApTlvAlgorithm apTlvSignatureAlgorithm = new ApTlvAlgorithm(this);

            apTlvSignatureAlgorithm.validate();

            return apTlvSignatureAlgorithm;
        }
    }
}
