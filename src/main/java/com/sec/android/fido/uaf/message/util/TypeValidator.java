package com.sec.android.fido.uaf.message.util;

import f3.r_2;

import g3.e_2;

public final class TypeValidator {
    /**
     * Upper bounds for unsigned 8-, 32- and 16-bit values carried in wider signed types.
     */
    private static final short OCTET_MAX_VALUE = 255;
    private static final long UNSIGNED_LONG_MAX_VALUE = 4294967295L;
    private static final int UNSIGNED_SHORT_MAX_VALUE = 65535;

    private TypeValidator() {
        throw new AssertionError();
    }

    public static boolean isOctet(short value) {
        try {
            return r_2.u0(
                    (short) 0, OCTET_MAX_VALUE
            ).v0(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isUnsignedLong(long value) {
        try {
            return r_2.u0(
                    0L, UNSIGNED_LONG_MAX_VALUE
            ).v0(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isUnsignedShort(int value) {
        try {
            return r_2.u0(0, UNSIGNED_SHORT_MAX_VALUE).v0(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Four hex digits, '#', then four hex digits, for example ABCD#0001. matches needs the whole
     * string. A null aaid throws.
     */
    public static boolean isValidAaid(String aaid) {
        String regex = "\\p{XDigit}{4}#\\p{XDigit}{4}";

        return aaid.matches(regex);
    }

    public static boolean isValidIso8601Date(String date) {
        // Checks shape only. Day 31 passes for any month, and leap years are not considered.
        String regex = "^[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1])$";

        return date.matches(regex);
    }

    /**
     * The bounds 32 and 2048 apply to the decoded byte count, not the string length. An
     * IllegalArgumentException makes the result false.
     */
    public static boolean isValidKeyId(String keyId) {
        try {
            byte[] decoded = e_2.d.a(keyId);

            return r_2.u0(32, 2048).v0(decoded.length);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isValidServerChallenge(String challenge) {
        try {
            byte[] decoded = e_2.d.a(challenge);

            return r_2.u0(8, 64).v0(decoded.length);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
