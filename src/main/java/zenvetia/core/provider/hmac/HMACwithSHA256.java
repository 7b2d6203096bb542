/*
 * HMAC over SHA-256 with 32-byte output; if the lookup fails, digest stays null and digestLength
 * 0.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public class HMACwithSHA256 extends HMACwithAnyMD {
    public HMACwithSHA256() {
        try {
            this.digest = ZenveTiaDigest.getInstance("SHA-256");
            digestLength = 32;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
