/*
 * HMAC over SHA-512 on the 128-byte-block engine with 64-byte output; a failed lookup leaves
 * digest null.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public class HMACwithSHA512 extends HMACwithAnyCore {
    public HMACwithSHA512() {
        try {
            this.digest = ZenveTiaDigest.getInstance("SHA-512");
            digestLength = 64;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
