/*
 * EncodableKey of type RAW that returns the private key's own getEncoded bytes, with no password
 * involved.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.EncodableKey;

import java.security.PrivateKey;

public class RawPrivateKey implements EncodableKey {

	private PrivateKey privateKey;

	public RawPrivateKey(PrivateKey privateKey){
		this.privateKey = privateKey;
	}

	public PrivateKey getPrivateKey(){
		return privateKey;
	}
	
	@Override
	public byte[] getEncoded() {
		return privateKey.getEncoded();
	}

	@Override
	public String getKeyType() {
		return "RAW";
	}
	
}
