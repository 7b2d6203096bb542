package zenvetia.core.provider.pbe;

import zenvetia.core.javax.crypto.ZenveTiaCipher;
import zenvetia.core.javax.crypto.DigestWrapper2;

public final class PBEwithHAS160AndSEED_CBC extends PBECipher {

	public PBEwithHAS160AndSEED_CBC() 
	{
		try {
			this.cipher = ZenveTiaCipher.getInstance("SEED/CBC/PKCS5Padding");
			this.digest = DigestWrapper2.getInstance("HAS160");
			this.algorithmName = "SEED";
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
