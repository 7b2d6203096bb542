/*
 * EncodableKey of type KM that exposes its held key object but refuses byte encoding: getEncoded
 * always throws IllegalStateException.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.EncodableKey;

public class KmKeyWrapper implements EncodableKey {

	com.ellazo.b.b kmKey;
	
	public com.ellazo.b.b getKmKey() {
		return kmKey;
	}

	@Override
	public byte[] getEncoded() {
		throw new IllegalStateException("not supported with KMPrivateKey");
	}

	@Override
	public String getKeyType() {
		return "KM";
	}

}
