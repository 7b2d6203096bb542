/*
 * Wraps two 32-bit counters, the signature count and the registration counter, as one tagged value
 * under sTag. An instance is made in one of two ways: through newBuilder and build(), which checks
 * the fields, or from received bytes through the byte[] constructor, which does not. encode()
 * writes the counters in the same order the decoding constructor reads them, so the two paths
 * round-trip. The getters turn the stored signed ints into unsigned longs.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvCountersRegister extends Tlv {
    private static final short sTag = (short)0x2E0D;    // SignatureCount:Uint32, RegistrationCounter:Uint32

    private final Integer mSignCounter;
    private final Integer mRegCounter;

    public static final class Builder extends Tlv.Builder {
        private Integer mSignCount;
        private Integer mRegCounter;

        private Builder(int signCount, int regCounter) {
            mSignCount = signCount;
            mRegCounter = regCounter;
        }

        @Override
        public TlvCountersRegister build() {
            TlvCountersRegister tagCounters = new TlvCountersRegister(this);
            // build() calls validate() before returning, so every builder-made instance has passed
            // the null checks. Decoded instances are checked only if a caller runs validate()
            // itself.
            tagCounters.validate();
            return tagCounters;
        }
    }

    private TlvCountersRegister(Builder builder) {
        super(sTag);

        mSignCounter = builder.mSignCount;  // Mandatory
        mRegCounter = builder.mRegCounter;
    }

    public TlvCountersRegister(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // The two getUint32 calls read the payload in sequence. The signature count comes first
        // and the registration counter second, the same order encode() writes them; swapping
        // either side would swap the fields.
        mSignCounter = tlvDecoder.getUint32();
        mRegCounter = tlvDecoder.getUint32();
    }

    public static Builder newBuilder(int signCounter, int regCounter) {
        return new Builder(signCounter, regCounter);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putUint32(mSignCounter)
                .putUint32(mRegCounter)
                .encode();
    }

    // Counters are read as unsigned 32-bit values
    public long getRegistrationCounter() {
        // Masking with 0xFFFFFFFFL widens without sign extension: a stored int of -1 returns
        // 4294967295 and 0x80000000 returns 2147483648, not a negative value.
        return (mRegCounter & 0xFFFFFFFFL);
    }

    public long getSignatureCount() {
        return (mSignCounter & 0xFFFFFFFFL);
    }

    @Override
    public String toString() {
        // Prints the raw signed Integer fields, so a counter above 2147483647 shows as negative
        // here even though the getters report it unsigned.
        return "TlvCounters"
                + " { "
                + "sTag = " + sTag
                + ", mSignCounter = " + mSignCounter
                + ", mRegCounter = " + mRegCounter
                + " }";
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mSignCount is NULL", mSignCounter);
        Checks.checkNotNull("mRegCounter is NULL", mRegCounter);
    }
}
