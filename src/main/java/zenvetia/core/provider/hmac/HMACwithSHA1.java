package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.DigestWrapper2;

public final class HMACwithSHA1 extends HMACwithAnyMD {
    public HMACwithSHA1() {
    	try {
            this.digest = DigestWrapper2.getInstance("SHA-1");
    		digestLength = 20;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }

}
