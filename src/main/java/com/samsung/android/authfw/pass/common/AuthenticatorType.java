/*
 * Translates between authenticator bit codes and their names through one static map filled at
 * class load, with a fixed list of biometric names kept beside it. stringValueOf reads a name by
 * code, while integerValueOf and hexStringValueOf scan the map for a code by name and fall back to
 * USER_VERIFY_ALL when the name is absent. Only the seven registered codes resolve, and other bit
 * combinations are not split into parts.
 */
package com.samsung.android.authfw.pass.common;

import com.google.common.collect.Lists;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthenticatorType {

    public static final String FINGERPRINT = "Fingerprint";
    public static final String IRIS = "Iris";
    public static final String FACEPRINT = "Faceprint";

    /**
     * Name for the one two-bit entry, registered under USER_VERIFY_FINGERPRINT | USER_VERIFY_IRIS,
     * that is 0x2 | 0x40 = 0x42.
     */
    public static final String FINGERPRINT_OR_IRIS = FINGERPRINT + "|" + IRIS;
    public static final String ONLINE = "Online";
    public static final String PIN = "PIN";
    public static final String NONE = "None";

    private static final int USER_VERIFY_ALL = 0x00000400;
    private static final int USER_VERIFY_FACEPRINT = 0x00000010;
    private static final int USER_VERIFY_FINGERPRINT = 0x00000002;
    private static final int USER_VERIFY_HANDPRINT = 0x00000100;
    private static final int USER_VERIFY_IRIS = 0x00000040;
    private static final int USER_VERIFY_LOCATION = 0x00000020;
    private static final int USER_VERIFY_NONE = 0x00000200;
    private static final int USER_VERIFY_ONLINE = 0x00001000;
    private static final int USER_VERIFY_PASSCODE = 0x00000004;
    private static final int USER_VERIFY_PATTERN = 0x00000080;
    private static final int USER_VERIFY_PIN = 0x00002000;
    private static final int USER_VERIFY_PRESENCE = 0x00000001;
    private static final int USER_VERIFY_VOICEPRINT = 0x00000008;
    /**
     * Maps each code to its name. Every name appears once, so the reverse scan in integerValueOf
     * finds a single key.
     */
    private static HashMap<Integer, String> sPassAuthenticators = new HashMap<>();
    private final static List<String> sFidoAuthenticator = new ArrayList<>();

    static {
        sPassAuthenticators.put(USER_VERIFY_NONE, NONE);
        sPassAuthenticators.put(USER_VERIFY_FINGERPRINT, FINGERPRINT);
        sPassAuthenticators.put(USER_VERIFY_IRIS, IRIS);
        sPassAuthenticators.put(USER_VERIFY_FACEPRINT, FACEPRINT);
        sPassAuthenticators.put(USER_VERIFY_ONLINE, ONLINE);
        sPassAuthenticators.put(USER_VERIFY_PIN, PIN);

        sPassAuthenticators.put(USER_VERIFY_FINGERPRINT | USER_VERIFY_IRIS, FINGERPRINT_OR_IRIS);

        sFidoAuthenticator.add(FINGERPRINT);
        sFidoAuthenticator.add(IRIS);
        sFidoAuthenticator.add(FACEPRINT);
    }

    /**
     * VerificationType - Enum string data type used in pass service.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VerificationType {
    }

    private AuthenticatorType() {

        /**prevent initialization*/
        throw new AssertionError();
    }

    public static boolean contains(int value) {
        return sPassAuthenticators.containsKey(value);
    }

    public static boolean contains(String value) {
        return sPassAuthenticators.containsValue(value);
    }

    public static List<String> getFidoAuthenticator() {

        // Returns a new list on each call, so callers may change it without touching
        // sFidoAuthenticator.
        return Lists.newArrayList(sFidoAuthenticator);
    }

    public static List<String> getPassAuthenticators() {
        // The order follows HashMap iteration, so callers should not rely on where any name sits.
        return Lists.newArrayList(sPassAuthenticators.values());
    }

    /**
     * Example: "Fingerprint|Iris" maps to 0x42 and yields "42", and an unknown name maps to
     * USER_VERIFY_ALL and yields "400".
     */
    public static String hexStringValueOf(String value) {
        int iValue = integerValueOf(value);
        return Integer.toHexString(iValue);
    }

    /**
     * Does a linear reverse lookup. The containsValue guard means a null or unknown name skips the
     * loop and returns USER_VERIFY_ALL (0x400) instead of null.
     */
    public static Integer integerValueOf(String value) {
        if (sPassAuthenticators.containsValue(value)) {
            for (int key : sPassAuthenticators.keySet()) {
                if (value.equals(sPassAuthenticators.get(key))) {
                    return key;
                }
            }
        }
        return USER_VERIFY_ALL;
    }

    public static String stringValueOf(int value) {

        // A combined code such as 0x12 (fingerprint plus faceprint) has no entry and yields the
        // empty string, not a joined name.
        String result = sPassAuthenticators.get(value);

        return result != null
                ? result
                : "";
    }
}
