/*
 * HMAC over MD5 with 16-byte output; if the lookup fails, digest stays null and digestLength 0.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public final class HMACwithMD5 extends HMACwithAnyMD {
    public HMACwithMD5() {
        try {
            this.digest = ZenveTiaDigest.getInstance("MD5");
            digestLength = 16;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
