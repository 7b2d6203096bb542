/*
 * Lists the user verification methods an authenticator type may name, each as one bit flag from
 * 0x1 to 0x400, and maps each flag to its constant's name. contains and stringValueOf look up a
 * single Integer. The constants are private, so callers pass raw values.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import java.util.HashMap;
import java.util.Map;

public class SupportedAuthenticator
{
    private static final int   USER_VERIFY_PRESENCE = 0x0000_0001;
    private static final int USER_VERIFY_FINGERPRINT = 0x0000_0002;
    private static final int  USER_VERIFY_PASSCODE = 0x0000_0004;
    private static final int USER_VERIFY_VOICEPRINT = 0x0000_0008;
    private static final int USER_VERIFY_FACEPRINT = 0x0000_0010;
    private static final int  USER_VERIFY_LOCATION = 0x0000_0020;
    private static final int   USER_VERIFY_EYEPRINT = 0x0000_0040;
    private static final int   USER_VERIFY_PATTERN = 0x0000_0080;
    private static final int USER_VERIFY_HANDPRINT = 0x0000_0100;
    private static final int    USER_VERIFY_NONE = 0x0000_0200;
    private static final int     USER_VERIFY_ALL = 0x0000_0400;
    /**
     * Keys are exact single-bit values, so a combined mask is not found. For example,
     * contains(0x3), presence plus fingerprint, returns false, while contains(0x2) returns true.
     */
    private static Map<Integer, String> authenticator = new HashMap<>();

    static {
        authenticator.put(USER_VERIFY_PRESENCE, "USER_VERIFY_PRESENCE");
        authenticator.put(USER_VERIFY_FINGERPRINT, "USER_VERIFY_FINGERPRINT");
        authenticator.put(USER_VERIFY_PASSCODE, "USER_VERIFY_PASSCODE");
        authenticator.put(USER_VERIFY_VOICEPRINT, "USER_VERIFY_VOICEPRINT");
        authenticator.put(USER_VERIFY_FACEPRINT, "USER_VERIFY_FACEPRINT");
        authenticator.put(USER_VERIFY_LOCATION, "USER_VERIFY_LOCATION");
        authenticator.put(USER_VERIFY_EYEPRINT, "USER_VERIFY_EYEPRINT");
        authenticator.put(USER_VERIFY_PATTERN, "USER_VERIFY_PATTERN");
        authenticator.put(USER_VERIFY_HANDPRINT, "USER_VERIFY_HANDPRINT");
        authenticator.put(USER_VERIFY_NONE, "USER_VERIFY_NONE");
        authenticator.put(USER_VERIFY_ALL, "USER_VERIFY_ALL");
    }

    private SupportedAuthenticator() {
        throw new AssertionError();
    }

    public static boolean contains(Integer type) {
        return type != null && authenticator.containsKey(type);
    }

    /**
     * Returns the flag's name, such as "USER_VERIFY_PASSCODE" for 0x4, or an empty string for null
     * or any value not in the map.
     */
    public static String stringValueOf(Integer type) {
        if (type == null || !contains(type)) {
            return "";
        }
        return authenticator.get(type);
    }
}
