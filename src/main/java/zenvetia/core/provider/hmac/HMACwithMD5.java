package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.DigestWrapper2;

public final class HMACwithMD5 extends HMACwithAnyMD {
    public HMACwithMD5() {
        try {
            this.digest = DigestWrapper2.getInstance("MD5");
            digestLength = 16;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
