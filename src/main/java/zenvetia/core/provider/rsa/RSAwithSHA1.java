/*
 * Selects SHA-1 and its OID for the inherited RSA signature engine, so sign and verify wrap the
 * SHA-1 digest in a DigestInfo sequence.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

/**
 * This class implements the ability to generate and verify RSA signature
 * which use SHA1Digest according to PKCS#1.
 * 
 */
public class RSAwithSHA1 extends RSAwithAnyMD {

	/**
	 * Default constructor for RSAwithSHA1
	 */
	public RSAwithSHA1() {
		super();
		oid = "1.3.14.3.2.26";
		try {
			messageDigest = ZenveTiaDigest.getInstance("SHA1");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
