/*
 * Configures PBECipher2, which adds a derived IV, for SEED/CBC/PKCS5Padding, with SHA1 for key
 * derivation.
 */
package zenvetia.core.provider.pbe;

import zenvetia.core.javax.crypto.ZenveTiaCipher;
import zenvetia.core.javax.crypto.ZenveTiaDigest;

public final class PBEwithSHA1AndSEED_CBC2 extends PBECipher2 {

	public PBEwithSHA1AndSEED_CBC2() 
	{
		try {
			this.cipher = ZenveTiaCipher.getInstance("SEED/CBC/PKCS5Padding");
			this.digest = ZenveTiaDigest.getInstance("SHA1");
			this.algorithmName = "SEED";
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
