/*
 * Holds the final challenge bytes of one TLV element. They are decoded by the byte constructor or
 * supplied through setValue, and encode wraps them back under the same tag.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * &lt;FINAL_CHALLENGE&gt; holds the final challenge.
 *
 */
public class FinalChallenge {
	private static short TAG = (short)0x2E0A;
	
	private byte[] finalChallenge;

    public FinalChallenge() {
    }

    public FinalChallenge(byte[] value) {
        // The decoded value gets no null or length check here; only setValue rejects an empty
        // array.
        this.finalChallenge = TlvDecoder.newDecoder(TAG, value).getValue();
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(TAG)
                .putBytes(this.finalChallenge)
                .encode();
    }

    public FinalChallenge setValue(byte[] finalChallenge) {
        Checks.checkNotNull("finalChallenge is NULL", finalChallenge);
        Checks.checkArgument("finalChallenge is EMPTIED", finalChallenge.length != 0);

        this.finalChallenge = finalChallenge;

        return this;
    }

    /**
     * Returns the value of <code>finalChallenge</code>.
     *
     * @return the value of <code>finalChallenge</code>
     */
    public byte[] getValue() {
        // Returns the stored array, not a copy.
        return this.finalChallenge;
    }
}
