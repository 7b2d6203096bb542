/*
 * Defines short codes for user verification methods and a lookup of the five known codes, used to
 * test whether a given code is recognized.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.util.HashMap;
import java.util.Map;

public final class UserVerifyMethod
{
    public static final short FINGERPRINT = 0x0002;

    public static final short IRIS = 0x0040;

    public static final short FACEPRINT = 0x0010;

    public static final short ONLINE = (short) 0x1000;

    public static final short PIN = (short) 0x2000;

    private static Map<Short, String> sUserVerifyMethod;

    static {
        sUserVerifyMethod = new HashMap<>();
        sUserVerifyMethod.put(FINGERPRINT, "FINGERPRINT");
        sUserVerifyMethod.put(IRIS, "IRIS");
        sUserVerifyMethod.put(FACEPRINT, "FACEPRINT");
        sUserVerifyMethod.put(ONLINE, "ONLINE");
        sUserVerifyMethod.put(PIN, "PIN");
    }

    private UserVerifyMethod()
    {
        // Throwing here blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    /**
     * The match is exact: null returns false, and a combination such as FINGERPRINT | FACEPRINT,
     * which is 0x0012, is not a key and also returns false.
     */
    public static boolean contains(Short code)
    {
        return code != null && sUserVerifyMethod.containsKey(code);
    }
}
