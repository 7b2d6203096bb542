/*
 * Contract for deriving bytes from a password key and a PBE parameter spec with a given digest.
 * genMode says what the bytes are for, and generateLength says how many. The ciphers here pass
 * GENERATE_KEY_MODE and 20.
 */
package zenvetia.core.provider.pbe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public interface PBEKeyDerivation {

	public static final int GENERATE_KEY_MODE = 1;
	public static final int GENERATE_IV_MODE = 2;
	public static final int GENERATE_INTEGRITY_KEY_MODE = 3;

	public byte[] generateKey(int genMode, ZenveTiaDigest digest,
		 java.security.Key passwdKey,
		 java.security.spec.AlgorithmParameterSpec pbeParameterSpec,
		 int generateLength) throws InvalidKeyException,InvalidAlgorithmParameterException;
}
