/*
 * Holds a single 32-bit signature counter under sTag. It follows the same builder, decode and
 * encode pattern as the two-counter variant, but the payload carries only one Uint32.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvCountersSign extends Tlv {
    private static final short sTag = (short)0x2E0D;    // SignatureCount:Uint32

    private final Integer mSignCounter;

    public static final class Builder extends Tlv.Builder {
        private Integer mSignCount;

        private Builder(int signCount) {
            mSignCount = signCount;
        }

        @Override
        public TlvCountersSign build() {
            TlvCountersSign tagCounters = new TlvCountersSign(this);
            // Validation runs only on the builder path; the byte[] constructor leaves checking to
            // the caller.
            tagCounters.validate();
            return tagCounters;
        }
    }

    private TlvCountersSign(Builder builder) {
        super(sTag);

        mSignCounter = builder.mSignCount;  // Mandatory
    }

    public TlvCountersSign(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // Reads exactly one Uint32 from the payload, the same single value encode() writes.
        mSignCounter = tlvDecoder.getUint32();
    }

    public static Builder newBuilder(int signCounter) {
        return new Builder(signCounter);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putUint32(mSignCounter)
                .encode();
    }

    // Counter is read as an unsigned 32-bit value
    public long getSignatureCount() {
        // Read as unsigned, a stored int of -2 yields 4294967294.
        return (mSignCounter & 0xFFFFFFFFL);
    }

    @Override
    public String toString() {
        // Prints the signed Integer, so values above 2147483647 appear negative in this output.
        return "TlvCounters"
                + " { "
                + "sTag = " + sTag
                + ", mSignCounter = " + mSignCounter
                + " }";
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mSignCount is NULL", mSignCounter);
    }
}
