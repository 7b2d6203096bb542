/*
 * Selects HAS160 as the digest for the inherited RSA signature engine and sets an empty OID, so
 * sign and verify handle the bare digest without a DigestInfo wrapper.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

/**
 * This class implements the ability to generate and verify RSA signature which use
 * the HAS160 digest according to PKCS#1.
 * 
 */
public class RSAwithHAS160 extends RSAwithAnyMD {

	/**
	 * Default constructor for RSAwithHAS160
	 */
	public RSAwithHAS160() {
		super();
		oid = "";

		try {
			messageDigest = ZenveTiaDigest.getInstance("HAS160");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
