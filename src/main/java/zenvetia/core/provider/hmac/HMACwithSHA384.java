/*
 * HMAC over SHA-384 on the 128-byte-block engine with 48-byte output; a failed lookup leaves
 * digest null.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public class HMACwithSHA384 extends HMACwithAnyCore {
    public HMACwithSHA384() {
        try {
            this.digest = ZenveTiaDigest.getInstance("SHA-384");
            digestLength = 48;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
