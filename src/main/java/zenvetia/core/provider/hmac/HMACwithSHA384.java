package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.DigestWrapper2;

public class HMACwithSHA384 extends HMACwithAnyCore {
    public HMACwithSHA384() {
        try {
            this.digest = DigestWrapper2.getInstance("SHA-384");
            digestLength = 48;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
