/*
 * Adapts a JCA PrivateKey into a password-protected NPKI EncodableKey.
 */
package com.d.a.a.cert;

import com.d.a.a.cert.impl.NpkiPrivateKey;

import java.security.PrivateKey;

public class PrivateKeyWrapper {
	private PrivateKey privateKey;
	
	public PrivateKeyWrapper(PrivateKey privateKey){
		this.privateKey = privateKey;
	}
	
	/**
	 * Passes null as the random value, and each call returns a new key whose encoding has not yet
	 * been computed.
	 */
	public EncodableKey toEncodedKey(String password){
		return new NpkiPrivateKey(privateKey, password, null);
	}
}
