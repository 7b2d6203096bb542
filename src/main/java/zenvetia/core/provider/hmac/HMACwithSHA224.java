/*
 * HMAC over SHA-224 with 28-byte output; if the lookup fails, digest stays null and digestLength
 * 0.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public class HMACwithSHA224 extends HMACwithAnyMD {
    public HMACwithSHA224() {
        try {
            this.digest = ZenveTiaDigest.getInstance("SHA-224");
            digestLength = 28;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
