/*
 * Holds the key identifier bytes of one TLV element. The byte constructor decodes them, setValue
 * supplies them for building, and encode writes them back under the same tag.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * &lt;KEY_ID&gt; holds a key identifier.
 *
 */
public class KeyId {
    private static short tag = (short)0x2E09;

    private byte[] keyId;

    public KeyId() {

    }

    public KeyId(byte[] value) {
        this.keyId = TlvDecoder.newDecoder(tag, value).getValue();
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(tag)
                .putBytes(this.keyId)
                .encode();
    }

    public KeyId setValue(byte[] keyId) {
        Checks.checkNotNull("keyId is NULL", keyId);
        // A zero-length key id is refused here, though the decoding constructor applies no such
        // check.
        Checks.checkArgument("keyId is EMPTIED", keyId.length != 0);

        this.keyId = keyId;

        return this;
    }

    /**
     * Returns the value of <code>keyId</code>.
     *
     * @return the value of <code>keyId</code>
     */
    public byte[] getValue() {
        // Null if the value was neither decoded nor set.
        return this.keyId;
    }
}
