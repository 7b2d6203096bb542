/*
 * Configures the inherited PKCS#1 v1.5 signature engine for SHA-256. Its constructor sets the
 * SHA-256 OID, the algorithm name, a SHA-256 message digest and the matching EMSA_PKCS1_V1_5
 * encoder, which the superclass then uses for signing and verifying.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.provider.rsa.sig.EMSA_PKCS1_V1_5;
import zenvetia.core.provider.rsa.sig.RSAPKCS1V1_5Signature;

/**
 * This class implements the ability to generate and verify RSA signature which use SHA2 Digest
 * according to PKCS#1, v1.5.
 * 
 */
public class RSASSA_PKCS1_V1_5withSHA2 extends RSAPKCS1V1_5Signature {

	/**
	 * Default constructor for RSASSA_PKCS1_V1_5withSHA2
	 */
	public RSASSA_PKCS1_V1_5withSHA2() {
		super();
		oid = "2.16.840.1.101.3.4.2.1";
		try {
			algorithmName = "rsa-pkcs1-v1.5";
			messageDigest = ZenveTiaDigest.getInstance("SHA-256");
			emsa = EMSA_PKCS1_V1_5.getInstance("SHA-256");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
