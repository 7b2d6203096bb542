/*
 * Holds the public key bytes of one TLV element. They are decoded by the byte constructor or given
 * through setValue, then written back under the same tag by encode.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * &lt;PUB_KEY&gt; holds a public key.
 *
 */
public class PubKey {

    private static short tag = (short)0x2E0C;

    private byte[] pubKey;

    public PubKey() {

    }

    public PubKey(byte[] value) {
        this.pubKey = TlvDecoder.newDecoder(tag, value).getValue();
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(tag)
                .putBytes(this.pubKey)
                .encode();
    }

    public PubKey setValue(byte[] pubKey) {
        Checks.checkNotNull("pubKey is NULL", pubKey);
        // Empty keys are refused when set; the decoding constructor makes no null or length check.
        Checks.checkArgument("pubKey is EMPTIED", pubKey.length != 0);

        this.pubKey = pubKey;

        return this;
    }

    /**
     * Returns the value of <code>pubKey</code>.
     *
     * @return the value of <code>pubKey</code>
     */
    public byte[] getValue() {
        // Returns the stored array itself, not a copy.
        return this.pubKey;
    }

}
