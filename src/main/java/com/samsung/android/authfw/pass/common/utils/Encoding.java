/*
 * Groups Base64 codecs, a SHA-256 helper and shared charset and date-format constants; every
 * member is static and no state is kept between calls.
 */
package com.samsung.android.authfw.pass.common.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encoding {
    private static final String TAG = Encoding.class.getSimpleName();

    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Standard alphabet; encode drops both line breaks and '=' padding, so one input byte encodes
     * to two characters instead of four.
     */
    public static class Base64 {
        public static byte[] decode(String encoded) {
            return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        }

        public static String encode(byte[] raw) {
            return android.util.Base64.encodeToString(raw, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        }
    }

    /**
     * URL-safe alphabet, which uses '-' and '_' in place of '+' and '/'; encode also omits padding
     * and line wraps.
     */
    public static class Base64Url {
        public static byte[] decode(String encoded) {
            return android.util.Base64.decode(encoded, android.util.Base64.URL_SAFE);
        }

        public static String encode(byte[] raw) {
            return android.util.Base64.encodeToString(raw,
                    android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        }
    }

    /**
     * Returns the 32-byte SHA-256 digest of data, or null after logging if the platform has no
     * SHA-256 provider, so callers must handle a null result.
     */
    public static byte[] hash(byte[] data) {
        byte[] out = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            out = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            String message = "hash failed";
            Log.e(TAG, message);
        }

        return out;
    }

    /**
     * In SimpleDateFormat terms this gives millisecond precision, and Z prints a numeric zone
     * offset such as +0000.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String TIMEZONE_UTC = "UTC";
}
