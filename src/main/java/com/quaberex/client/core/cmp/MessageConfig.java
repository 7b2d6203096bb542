/*
 * Holds parameters for a password-based MAC: a nonce and an iteration count wrapped as ASN.1
 * values, plus SHA-1 digest and DES MAC algorithm identifiers fixed at construction.
 */
package com.quaberex.client.core.cmp;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class MessageConfig {
	private ASN1Integer counter;
	private ASN1OctetString nonce;
	private AlgorithmIdentifier digestAlgorithm;
	private AlgorithmIdentifier macAlgorithm;
	
	public MessageConfig(byte[] nonce, int iterationCount) {
		digestAlgorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
		// DES MAC (OIW 1.3.14.3.2.10)
		macAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.10"));
		
		// The constructor routes nonce and count through the public setters, so both paths wrap
		// values the same way.
		setNonce(nonce);
		setCounter(iterationCount);
	}

	public void setCounter(int counter){
		this.counter = new ASN1Integer(counter);
	}
	
	public void setNonce(byte[] nonce){
		this.nonce = new DEROctetString(nonce);
	}
	
	
}
