/*
 * Wraps a single signature element inside an outer TLV element. Decoding passes the one inner TLV
 * to Signature, and encode nests the signature's own encoding.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 *
 * Surrogate basic attestation: a signature only.
 *
 */
public class AttestationBasicSurrogate {
	
	private static short tag = (short)0x3E08;
	
	/* Signature */
	private Signature signature;

    public AttestationBasicSurrogate() {
    }

    public AttestationBasicSurrogate(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(tag, value);

        // Only the first inner TLV is read; nothing here inspects what follows it.
        this.signature = new Signature(tlvDecoder.getTlv());
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(tag)
                .putValue(this.signature.encode())
                .encode();
    }

    public AttestationBasicSurrogate setValue(Signature signature) {
        Checks.checkNotNull("signature is NULL", signature);

        this.signature = signature;

        return this;
    }

    /**
     * Returns the raw signature bytes; throws NullPointerException if no signature was decoded or
     * set.
     */
    public byte[] getSignature() {
        return this.signature.getValue();
    }
}
