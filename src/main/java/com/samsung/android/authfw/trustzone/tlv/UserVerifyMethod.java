/*
 * Lists short codes for user verification methods and answers whether a given code is one of them;
 * the class holds only static state and cannot be instantiated.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.HashMap;
import java.util.Map;

public final class UserVerifyMethod {
    public static final short FINGERPRINT = 2;
    public static final short IRIS = 64;
    public static final short FACEPRINT = 16;

    public static final short ONLINE = 4096;
    public static final short PIN = 8192;

    public static final short SCREEN_LOCK_3P = 16384;

    /**
     * Keys are exactly the six constants above, each a single power of two; the names are stored
     * but nothing shown reads them.
     */
    private static Map<Short, String> sUserVerifyMethod = new HashMap<Short, String>();

    static {
        sUserVerifyMethod.put(FINGERPRINT, "FINGERPRINT");
        sUserVerifyMethod.put(IRIS, "IRIS");
        sUserVerifyMethod.put(FACEPRINT, "FACEPRINT");

        sUserVerifyMethod.put(ONLINE, "ONLINE");
        sUserVerifyMethod.put(PIN, "PIN");

        sUserVerifyMethod.put(UserVerifyMethod.SCREEN_LOCK_3P, "SCREEN_LOCK_3P");
    }

    private UserVerifyMethod() {
        // Throwing here also stops instantiation through reflection, not just from outside
        // callers.
        throw new AssertionError();
    }

    /**
     * Null returns false, and only an exact key matches, so a combined value such as FINGERPRINT |
     * IRIS = 66 is not found and returns false.
     */
    public static boolean contains(Short method) {
        if (method == null) {
            return false;
        }
        return sUserVerifyMethod.containsKey(method);
    }
}
