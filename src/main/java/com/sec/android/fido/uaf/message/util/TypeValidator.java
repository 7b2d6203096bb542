/*
 * Static checks that numbers fit the unsigned 8-, 16- and 32-bit ranges. Strings are checked
 * against an AAID pattern and a year-month-day pattern, and key IDs and server challenges by their
 * base64url-decoded byte length.
 */
package com.sec.android.fido.uaf.message.util;

import com.google.common.collect.Range;

import com.google.common.io.BaseEncoding;

public final class TypeValidator {
    private static final short OCTET_MAX_VALUE = 255;
    /**
     * The largest unsigned 32-bit value, held in a long because it exceeds int.
     */
    private static final long UNSIGNED_LONG_MAX_VALUE = 4294967295L;
    private static final int UNSIGNED_SHORT_MAX_VALUE = 65535;

    private TypeValidator() {
        throw new AssertionError();
    }

    public static boolean isOctet(short value) {
        // Range.closed includes both ends, so 0 and 255 pass and 256 fails. Guava throws
        // IllegalArgumentException only when the lower bound exceeds the upper.
        try {
            return Range.closed(
                    (short) 0, OCTET_MAX_VALUE
            ).contains(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isUnsignedLong(long value) {
        try {
            return Range.closed(
                    0L, UNSIGNED_LONG_MAX_VALUE
            ).contains(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isUnsignedShort(int value) {
        try {
            return Range.closed(0, UNSIGNED_SHORT_MAX_VALUE).contains(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isValidAaid(String aaid) {
        // Four hex digits, '#', then four hex digits. matches requires the whole string to fit, so
        // "1A2b#00F3" passes and a trailing space fails.
        String regex = "\\p{XDigit}{4}#\\p{XDigit}{4}";

        return aaid.matches(regex);
    }

    public static boolean isValidIso8601Date(String date) {
        // Checks shape only: month 01 to 12 and day 01 to 31, so day 31 is accepted in every
        // month.
        String regex = "^[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1])$";

        return date.matches(regex);
    }

    public static boolean isValidKeyId(String keyId) {
        try {
            // Input with characters outside the base64url alphabet makes decode throw
            // IllegalArgumentException, which is reported as invalid.
            byte[] decoded = BaseEncoding.base64Url().decode(keyId);

            // Between 32 and 2048 decoded bytes inclusive.
            return Range.closed(32, 2048).contains(decoded.length);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isValidServerChallenge(String challenge) {
        try {
            byte[] decoded = BaseEncoding.base64Url().decode(challenge);

            // Between 8 and 64 decoded bytes. For example, 12 base64url characters decode to 9
            // bytes and pass.
            return Range.closed(8, 64).contains(decoded.length);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
