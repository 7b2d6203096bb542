/*
 * Private key whose encoding is produced by PKCS8Util after encrypting with the stored password,
 * computed on first request and then cached.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.ellazo.security.provider.PKCS8Util;

import java.security.PrivateKey;

public class NpkiPrivateKey implements EncodableKey {
	private PKCS8Util pkcs8Util = null;
	private byte[] encodedCache;
	private boolean randomized = false;
	private String password;
	
	public NpkiPrivateKey(PrivateKey privateKey, String password, byte[] random){
		pkcs8Util = new PKCS8Util(privateKey);
		pkcs8Util.setRandom(random);
		this.password = password;
	}
	
	public PrivateKey getPrivateKey() throws CertProcessingException {
		return this.pkcs8Util.getPrivateKey();
	}
	
	@Override
	public byte[] getEncoded() {
		// The first call runs encrypt and caches getEncoded's result; later calls return that same
		// array, so the password and random value only matter on the first call.
		if(null == encodedCache){
			this.pkcs8Util.encrypt(password);
			encodedCache = this.pkcs8Util.getEncoded();
		}
		return encodedCache;
	}

	@Override
	public String getKeyType() {
		return "NPKI";
	}

}
