package com.sec.android.fido.uaf.message.registry;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User verification methods of the FIDO registry (a bit field).
 */
public final class UserVerification {
    public static final int USER_VERIFY_PRESENCE = 0x0001;
    public static final int USER_VERIFY_FINGERPRINT = 0x0002;
    public static final int USER_VERIFY_PASSCODE = 0x0004;
    public static final int USER_VERIFY_VOICEPRINT = 0x0008;
    public static final int USER_VERIFY_FACEPRINT = 0x0010;
    public static final int USER_VERIFY_LOCATION = 0x0020;
    public static final int USER_VERIFY_EYEPRINT = 0x0040;
    public static final int USER_VERIFY_PATTERN = 0x0080;
    public static final int USER_VERIFY_HANDPRINT = 0x0100;
    public static final int USER_VERIFY_NONE = 0x0200;
    public static final int USER_VERIFY_ALL = 0x0400;

    private static final Map<Integer, String> FIELDS = new LinkedHashMap<>();
    private static final int ALL;

    static {
        int all = 0;
        FIELDS.put(USER_VERIFY_PRESENCE, "USER_VERIFY_PRESENCE");
        all |= USER_VERIFY_PRESENCE;
        FIELDS.put(USER_VERIFY_FINGERPRINT, "USER_VERIFY_FINGERPRINT");
        all |= USER_VERIFY_FINGERPRINT;
        FIELDS.put(USER_VERIFY_PASSCODE, "USER_VERIFY_PASSCODE");
        all |= USER_VERIFY_PASSCODE;
        FIELDS.put(USER_VERIFY_VOICEPRINT, "USER_VERIFY_VOICEPRINT");
        all |= USER_VERIFY_VOICEPRINT;
        FIELDS.put(USER_VERIFY_FACEPRINT, "USER_VERIFY_FACEPRINT");
        all |= USER_VERIFY_FACEPRINT;
        FIELDS.put(USER_VERIFY_LOCATION, "USER_VERIFY_LOCATION");
        all |= USER_VERIFY_LOCATION;
        FIELDS.put(USER_VERIFY_EYEPRINT, "USER_VERIFY_EYEPRINT");
        all |= USER_VERIFY_EYEPRINT;
        FIELDS.put(USER_VERIFY_PATTERN, "USER_VERIFY_PATTERN");
        all |= USER_VERIFY_PATTERN;
        FIELDS.put(USER_VERIFY_HANDPRINT, "USER_VERIFY_HANDPRINT");
        all |= USER_VERIFY_HANDPRINT;
        FIELDS.put(USER_VERIFY_NONE, "USER_VERIFY_NONE");
        all |= USER_VERIFY_NONE;
        FIELDS.put(USER_VERIFY_ALL, "USER_VERIFY_ALL");
        all |= USER_VERIFY_ALL;
        ALL = all;
    }

    /** True for a non-zero value made only of the bits above. */
    public static boolean contains(int value) {
        return value != 0 && (value & ~ALL) == 0;
    }

    /** The names of the bits set in the value, joined with '|'. */
    public static String stringValueOf(int value) {
        return BitFields.stringValueOf(FIELDS, value);
    }

    private UserVerification() {
    }
}
