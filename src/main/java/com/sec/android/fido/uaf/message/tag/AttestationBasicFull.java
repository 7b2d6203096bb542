/*
 * Nests a signature element and then an attestation certificate element inside one outer TLV
 * element. Decoding takes the two inner TLVs in that order and gives each to its own class. encode
 * writes their encodings back in the same order.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 *
 *	Full basic attestation: a signature followed by the attestation certificate.
 *
 */
public class AttestationBasicFull {
	
	private static short tag = (short)0x3E07;
	
	/* Signature */
	private Signature signature;

	/*
	 * Attestation certificate.
	 */
	private AttestationCert attestationCert;

    public AttestationBasicFull() {
    }

    public AttestationBasicFull(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(tag, value);

        // The first inner TLV goes to Signature and the second to AttestationCert, matching the
        // order encode writes them.
        this.signature = new Signature(tlvDecoder.getTlv());
        this.attestationCert = new AttestationCert(tlvDecoder.getTlv());
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(tag)
                .putValue(this.signature.encode())
                .putValue(this.attestationCert.encode())
                .encode();
    }

    public AttestationBasicFull setValue(Signature signature, AttestationCert attestationCert) {
        Checks.checkNotNull("signature is NULL", signature);
        Checks.checkNotNull("attestationCert is NULL", attestationCert);

        this.signature = signature;
        this.attestationCert = attestationCert;

        return this;
    }

    /**
     * Unwraps to raw bytes; with no decode or setValue beforehand, signature is null and this
     * throws NullPointerException.
     */
    public byte[] getSignature() {
        return this.signature.getValue();
    }

    public byte[] getAttestationCert() {
        return this.attestationCert.getValue();
    }
}
