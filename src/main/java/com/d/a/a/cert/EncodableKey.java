/*
 * Key that can produce its own byte encoding and name its kind.
 */
package com.d.a.a.cert;

public interface EncodableKey {

	byte[] getEncoded();
	String getKeyType();
	
}
