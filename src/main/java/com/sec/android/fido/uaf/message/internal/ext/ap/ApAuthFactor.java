/*
 * Bit flags for user verification methods, each a single bit from 1 up to 1 << 10, with a map from
 * each flag to its name. contains accepts a value by range rather than by map lookup, so combined
 * flags pass, and stringValueOf hands the map and the value to BitFields for a text form.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.HashMap;
import java.util.Map;

public final class ApAuthFactor {

    public static final int USER_VERIFY_PRESENCE    = 1;
    public static final int USER_VERIFY_FINGERPRINT = 1 << 1;
    public static final int USER_VERIFY_PASSCODE    = 1 << 2;
    public static final int USER_VERIFY_VOICEPRINT  = 1 << 3;
    public static final int USER_VERIFY_FACEPRINT   = 1 << 4;
    public static final int USER_VERIFY_LOCATION    = 1 << 5;
    public static final int USER_VERIFY_EYEPRINT    = 1 << 6;
    public static final int USER_VERIFY_PATTERN     = 1 << 7;
    public static final int USER_VERIFY_HANDPRINT   = 1 << 8;
    public static final int USER_VERIFY_NONE        = 1 << 9;
    public static final int USER_VERIFY_ALL         = 1 << 10;

    private static final int sLowerBound = USER_VERIFY_PRESENCE;
    /**
     * Equals USER_VERIFY_ALL, the highest single flag.
     */
    private static final int sUpperBound = 1 << 10;

    private static Map<Integer, String> sAuthenticationFactor;

    static {
        sAuthenticationFactor = new HashMap<Integer, String>();
        sAuthenticationFactor.put(USER_VERIFY_PRESENCE, "USER_VERIFY_PRESENCE");
        sAuthenticationFactor.put(USER_VERIFY_FINGERPRINT, "USER_VERIFY_FINGERPRINT");
        sAuthenticationFactor.put(USER_VERIFY_PASSCODE, "USER_VERIFY_PASSCODE");
        sAuthenticationFactor.put(USER_VERIFY_VOICEPRINT, "USER_VERIFY_VOICEPRINT");
        sAuthenticationFactor.put(USER_VERIFY_FACEPRINT, "USER_VERIFY_FACEPRINT");
        sAuthenticationFactor.put(USER_VERIFY_LOCATION, "USER_VERIFY_LOCATION");
        sAuthenticationFactor.put(USER_VERIFY_EYEPRINT, "USER_VERIFY_EYEPRINT");
        sAuthenticationFactor.put(USER_VERIFY_PATTERN, "USER_VERIFY_PATTERN");
        sAuthenticationFactor.put(USER_VERIFY_HANDPRINT, "USER_VERIFY_HANDPRINT");
        sAuthenticationFactor.put(USER_VERIFY_NONE, "USER_VERIFY_NONE");
        sAuthenticationFactor.put(USER_VERIFY_ALL, "USER_VERIFY_ALL");
    }

    private ApAuthFactor() {
        throw new AssertionError();
    }

    public static boolean contains(Integer value) {
        if (value == null) {
            return false;
        }
        // Doubling the upper bound gives the range 1 to 2047, which is exactly the non-zero
        // combinations of the eleven bits; for example 3 (presence plus fingerprint) passes, while
        // 0 and 2048 fail.
        return (sLowerBound <= value && value < (sUpperBound * 2));
    }

    public static String stringValueOf(Integer value) {
        String desc = "";

        if (value == null) {
            // A null value gives the empty string without calling BitFields.
            return desc;

        } else {
            if (value != null) {
                desc = BitFields.stringValueOf(sAuthenticationFactor, value);
            }
        }

        return desc;
    }
}
