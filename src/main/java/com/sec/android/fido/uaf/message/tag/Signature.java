/*
 * Holds the signature bytes of one TLV element, which the attestation classes decode and encode as
 * their nested signature. encode writes the stored bytes back under the same tag the byte
 * constructor decodes with.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * &lt;SIGNATURE&gt; data element holds a signature.
 *
 */
public class Signature {
	private static short TAG = (short)0x2E06;
	
	private byte[] signature;

    public Signature() {
    }

    public Signature(byte[] value) {
        this.signature = TlvDecoder.newDecoder(TAG, value).getValue();
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(TAG)
                .putValue(this.signature)
                .encode();
    }

    public Signature setValue(byte[] signature) {
        Checks.checkNotNull("signature is NULL", signature);
        // A zero-length signature is rejected here, while the decoding constructor checks neither
        // null nor length.
        Checks.checkArgument("signature is EMPTIED", signature.length != 0);

        this.signature = signature;

        return this;
    }

    /**
     * Returns the value of <code>signature</code>.
     *
     * @return the value of <code>signature</code>
     */
    public byte[] getValue() {
        return this.signature;
    }

}
