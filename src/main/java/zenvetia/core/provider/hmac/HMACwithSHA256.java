package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.DigestWrapper2;

public class HMACwithSHA256 extends HMACwithAnyMD {
    public HMACwithSHA256() {
        try {
            this.digest = DigestWrapper2.getInstance("SHA-256");
            digestLength = 32;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
