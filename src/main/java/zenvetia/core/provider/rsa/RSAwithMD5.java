/*
 * Selects MD5 and its OID for the inherited RSA signature engine, so sign and verify wrap the MD5
 * digest in a DigestInfo sequence.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

/**
 * This class implements the ability to generate and verify RSA signature which use MD5 digest
 * according to PKCS#1.
 * 
 */
public class RSAwithMD5 extends RSAwithAnyMD {

  /**
   * 		Default constructor for RSAwithMD5
   */
  public RSAwithMD5() {
	super();
	oid = "1.2.840.113549.2.5";
	try {
		messageDigest= ZenveTiaDigest.getInstance("MD5"); 
	} catch(Exception ex) {
		ex.printStackTrace();	
	}	
  }
}
