/*
 * HMAC over SHA-1 with 20-byte output; if the lookup fails, digest stays null and digestLength 0.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public final class HMACwithSHA1 extends HMACwithAnyMD {
    public HMACwithSHA1() {
    	try {
            this.digest = ZenveTiaDigest.getInstance("SHA-1");
    		digestLength = 20;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }

}
