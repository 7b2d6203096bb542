/*
 * HMAC over HAS160 with 20-byte output; if the lookup fails, digest stays null and digestLength
 * stays 0.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public final class HMACwithHAS160 extends HMACwithAnyMD {
    public HMACwithHAS160() {
        try {
            this.digest = ZenveTiaDigest.getInstance("HAS160");
            digestLength = 20;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
