/*
 * Configures PBECipher for SEED in CBC mode with PKCS5 padding, using HAS160 for key derivation; a
 * failed lookup is only printed.
 */
package zenvetia.core.provider.pbe;

import zenvetia.core.javax.crypto.ZenveTiaCipher;
import zenvetia.core.javax.crypto.ZenveTiaDigest;

public final class PBEwithHAS160AndSEED_CBC extends PBECipher {

	public PBEwithHAS160AndSEED_CBC() 
	{
		try {
			this.cipher = ZenveTiaCipher.getInstance("SEED/CBC/PKCS5Padding");
			this.digest = ZenveTiaDigest.getInstance("HAS160");
			this.algorithmName = "SEED";
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
