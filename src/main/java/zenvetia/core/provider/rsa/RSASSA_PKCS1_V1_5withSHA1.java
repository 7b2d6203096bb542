/*
 * Configures the inherited PKCS#1 v1.5 signature engine for SHA-1. Its constructor sets the digest
 * OID, the algorithm name, a SHA-1 message digest and the matching EMSA_PKCS1_V1_5 encoder, which
 * the superclass then uses for signing and verifying.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.provider.rsa.sig.EMSA_PKCS1_V1_5;
import zenvetia.core.provider.rsa.sig.RSAPKCS1V1_5Signature;

/**
 * This class implements the ability to generate and verify RSA signature which use SHA1Digest
 * according to PKCS#1, v1.5.
 * 
 */
public class RSASSA_PKCS1_V1_5withSHA1 extends RSAPKCS1V1_5Signature {

	/**
	 * Default constructor for RSASSA_PKCS1_V1_5withSHA1
	 */
	public RSASSA_PKCS1_V1_5withSHA1() {
		super();
		oid = "1.3.14.3.2.26";
		try {
			algorithmName = "rsa-pkcs1-v1.5";
			messageDigest = ZenveTiaDigest.getInstance("SHA1");
			emsa = EMSA_PKCS1_V1_5.getInstance("SHA1");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
