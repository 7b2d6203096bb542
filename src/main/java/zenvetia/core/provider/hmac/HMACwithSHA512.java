package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.DigestWrapper2;

public class HMACwithSHA512 extends HMACwithAnyCore {
    public HMACwithSHA512() {
        try {
            this.digest = DigestWrapper2.getInstance("SHA-512");
            digestLength = 64;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
