package authnr;

import android.os.IBinder;

/**
 * The service side's transaction codes, one a method of IAuthnrService in its order, which the proxy
 * sends.
 */
public final class AuthnrServiceStub {
    static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_isEnrolled = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_storeKey = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_removeKey = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_signData = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_verifyData = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getPublicKey = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_listEntries = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_initialize = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_terminate = IBinder.FIRST_CALL_TRANSACTION + 10;

    /** Read by the client before its lookup, which loads this class; it holds no value of its own. */
    public static int state;

    private AuthnrServiceStub() {
    }
}
