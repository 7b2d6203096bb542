/*
 * Configures the inherited PSS signature engine for SHA-1. It sets the digest OID, the algorithm
 * name, a SHA-1 digest and the EMSA_PSS encoder, with a 20-byte salt that equals the SHA-1 output
 * length.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.provider.rsa.sig.EMSA_PSS;
import zenvetia.core.provider.rsa.sig.RSAPSSSignature;

/**
 * This class implements the ability to generate and verify RSA signature which use SHA1Digest
 * according to PKCS#1, pss.
 * 
 */
public class RSASSAwithSHA1 extends RSAPSSSignature {

	/**
	 * Default constructor for RSASSAwithSHA1
	 */
	public RSASSAwithSHA1() {
		super();
		oid = "1.3.14.3.2.26";
		try {
			algorithmName = "rsa-pss";
			messageDigest = ZenveTiaDigest.getInstance("SHA1");
			emsa = EMSA_PSS.getInstance("SHA1");
			saltLength = 20;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
