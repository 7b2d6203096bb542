/*
 * Holds the transaction content hash bytes of one TLV element. They are decoded by the byte
 * constructor or supplied through setValue, and encode writes them back under the same tag.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * &lt;TC_HASH&gt; holds the hash of the transaction content.
 *
 */
public class TransactionContentHash {

    private static short tag = (short)0x2E10;

    private byte[] tcHash;

    public TransactionContentHash() {

    }

    public TransactionContentHash(byte[] value) {
        this.tcHash = TlvDecoder.newDecoder(tag, value).getValue();
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(tag)
                .putBytes(this.tcHash)
                .encode();
    }

    public TransactionContentHash setValue(byte[] tcHash) {
        // Only null is rejected here; unlike the other byte-array setters in this package, a
        // zero-length hash passes.
        Checks.checkNotNull("tcHash is NULL", tcHash);

        this.tcHash = tcHash;

        return this;
    }

    /**
     * Returns the value of <code>tcHash</code>.
     *
     * @return the value of <code>tcHash</code>
     */
    public byte[] getValue() {
        // Returns the stored array itself, which may be empty.
        return this.tcHash;
    }
}
