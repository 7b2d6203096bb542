/*
 * Selects SHA-256 and its OID for the inherited RSA signature engine, so sign and verify wrap the
 * SHA-256 digest in a DigestInfo sequence.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

/**
 * This class implements the ability to generate and verify RSA signature which use SHA256Digest according to PKCS#1.
 * 
 */
public class RSAwithSHA2 extends RSAwithAnyMD {

  /**
   * 	Default constructor for RSAwithSHA2
   */
  public RSAwithSHA2() {
    super();
	oid = "2.16.840.1.101.3.4.2.1";

	try {
        messageDigest= ZenveTiaDigest.getInstance("SHA-256");
	} catch (Exception ex) {
		ex.printStackTrace();
	}
  }
}
