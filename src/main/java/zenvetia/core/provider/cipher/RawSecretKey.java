/*
 * Holds a symmetric key as a raw byte array tagged with an algorithm name. The constructor and
 * getEncoded both copy the bytes, so callers never share the stored array, and doFinal wipes it.
 */
package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

/**
 * This class defines a raw symmetric key
 */

public class RawSecretKey implements ZenveTiaSecretKey {

	private final String algorithm;
	private final byte[] keyData;

	public RawSecretKey(final String _algorithm, final byte[] _keyData) {
		algorithm = _algorithm;
		keyData = _keyData.clone();
	}

	public void doFinal() {
		final int keyLength = keyData.length;
		for (int i = 0; i < keyLength; i++) {
			keyData[i] = 0;
		}
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] getEncoded() {
		return keyData.clone();
	}

	@Override
	public String getFormat() {
		return "RAW";
	}
}
