/*
 * Configures the inherited PSS signature engine for SHA-256. It sets the SHA-256 OID, the
 * algorithm name, the digest and the EMSA_PSS encoder, with a 32-byte salt that equals the SHA-256
 * output length.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.provider.rsa.sig.EMSA_PSS;
import zenvetia.core.provider.rsa.sig.RSAPSSSignature;

/**
 * This class implements the ability to generate and verify RSA signature which use SHA2 Digest
 * according to PKCS#1, pss.
 * 
 */
public class RSASSAwithSHA2 extends RSAPSSSignature {

	/**
	 * Default constructor for RSASSAwithSHA2
	 */
	public RSASSAwithSHA2() {
		super();
		oid = "2.16.840.1.101.3.4.2.1";
		try {
			algorithmName = "rsa-pss";
			messageDigest = ZenveTiaDigest.getInstance("SHA-256");
			emsa = EMSA_PSS.getInstance("SHA-256");
			saltLength = 32;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
