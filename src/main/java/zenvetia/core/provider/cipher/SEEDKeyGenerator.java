/*
 * Makes SEED keys of keySize/8 random bytes, 16 by default. One of the init forms taking a
 * SecureRandom must run before generateKey because the random source starts unset, and the
 * parameter-spec form always throws.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import keygen.KeyGeneratorBase;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

/**
 * Implementation of the key generator for SEED keys.
 */
public final class SEEDKeyGenerator extends KeyGeneratorBase {

	private int keySize = 128;
	private SecureRandom random;

	public ZenveTiaSecretKey generateKey() {
		byte[] keyBits = new byte[keySize / 8];
		random.nextBytes(keyBits);
		return new SEEDSecretKey(keyBits);
	}

	public void init(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {

		throw new InvalidAlgorithmParameterException("Params not supported");
	}

	public void init(SecureRandom random) {
		this.random = random;
	}

	public void init(int keySize, SecureRandom random) {
		this.keySize = keySize;
		this.random = random;
	}
}
