/*
 * Wraps password bytes as a secret key whose algorithm is "PBE", the name PBECipher.init demands.
 */
package zenvetia.core.provider.pbe;

import javax.crypto.spec.SecretKeySpec;

public class PBEKey extends SecretKeySpec
{
	public PBEKey(String passwdString)
	{
		// String.getBytes uses the platform default charset.
		super(passwdString.getBytes(), "PBE");
	}

	public PBEKey(byte[] passwdBytes)
	{
		super(passwdBytes, "PBE");
	}
}
