/*
 * Static wrappers over the RSA and DES ciphers that protect CMP key material: RSA with a private
 * key unwraps a symmetric key, and the DES pair encrypts and decrypts with it. desEncrypt and
 * desDecrypt share one transformation and IV and differ only in the mode argument, so changing
 * either value in one method breaks round trips with the other.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.EncodableKey;
import com.quaberex.cmp.client.crypto.AsymmetricCipher;
import com.quaberex.cmp.client.crypto.BytePair;
import com.quaberex.cmp.client.crypto.SymmetricCipher;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.security.InvalidKeyException;
import java.security.PublicKey;

import zenvetia.core.javax.crypto.ZenveTiaCipher;

public class CryptoHelper {
	public static byte[] rsaWithKey(EncodableKey key, byte[] data) throws CertProcessingException {
		AsymmetricCipher cipher = new AsymmetricCipher("RSA");
		cipher.initWithPrivateKey(key);
		return cipher.process(data);
	}
	
	public static byte[] rsaEncrypt(PublicKey key, byte[] data) {
		try {
			// ZenveTiaCipher takes the ZenveTia_advance provider's RSA
			ZenveTiaCipher rsar = ZenveTiaCipher.getInstance("RSA");
			rsar.init(1, key);
			byte[] encData = rsar.doFinal(data);
			return encData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] desDecrypt(byte[] cek, byte[] data) throws CertProcessingException, LocalizedException {
    	byte[] iv = "012345678901245".getBytes();
    	SymmetricCipher cipher = new SymmetricCipher("DES/OFB/PKCS5");
    	cipher.setParameters(2, new BytePair(cek, iv));
    	return cipher.processAll(data);
	}
	

	public static byte[] desEncrypt(byte[] key, byte[] data) throws CertProcessingException, LocalizedException {
    	byte[] iv = "012345678901245".getBytes();
    	SymmetricCipher cipher = new SymmetricCipher("DES/OFB/PKCS5");
    	cipher.setParameters(1, new BytePair(key, iv));
    	return cipher.processAll(data);
	}
}
