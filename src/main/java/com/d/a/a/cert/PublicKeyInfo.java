/*
 * Pairs a JCA public key with an encodable key form behind getters.
 */
package com.d.a.a.cert;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * Serializing an instance writes both fields, so the stored key objects must be Serializable at
 * runtime.
 */
public final class PublicKeyInfo implements Serializable {

	private PublicKey publicKey;
	private com.d.a.a.cert.EncodableKey encodedKey;

	public PublicKeyInfo(PublicKey pubKey, com.d.a.a.cert.EncodableKey encodedKey) {
		this.publicKey = pubKey;
		this.encodedKey = encodedKey;
	}

	public PublicKey getPublicKey() {
		return this.publicKey;
	}
	
	public EncodableKey getEncodedKey() {
		return this.encodedKey;
	}
	
}
