/*
 * Wraps raw SEED key bytes. The constructor keeps the caller's array itself, so doFinal zeroes
 * that array too, while getEncoded hands out copies.
 */
package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public class SEEDSecretKey implements ZenveTiaSecretKey {

	private byte[] keyBytes;

	public SEEDSecretKey(byte[] bytes) {
		keyBytes = bytes;
	}

	public void doFinal() {
		final int blockSize = keyBytes.length;
		for (int i = 0; i < blockSize; i++) {
			keyBytes[i] = 0;
		}
	}

	@Override
	public String getAlgorithm() {
		return new String("SEED");
	}

	@Override
	public byte[] getEncoded() {
		return keyBytes.clone();
	}

	@Override
	public String getFormat() {
		return new String("RAW");
	}
}
