/*
 * Wraps android.util.Log, prefixing every tag with "[AUTHFW][CMN]" through Strings.tagged. Info,
 * warning and error calls go straight to Log, while debug, verbose and the hex byte dump are gated
 * by compile-time constants that are set to false here.
 */
package com.samsung.android.authfw.common;

import android.util.Log;

import util.Strings;

public class CommonLog {

    private static final boolean DEBUG = false;
    private static final boolean LOG_VERBOSE = false; // Verbose output additionally requires DEBUG

    /**
     * Throws when constructed, so the class is used only through its static methods.
     */
    public CommonLog() {
        throw new AssertionError();
    }

    public static void v(final String tag, final String message) {
        if (DEBUG && LOG_VERBOSE) {
            // Prepending "" turns a null message into the text "null" instead of passing null to
            // Log.
            Log.v(getTag(tag), "" + message);
        }
    }

    public static void d(final String tag, final String message) {
        if (DEBUG) {
            Log.d(getTag(tag), "" + message);
        }
    }

    public static void i(final String tag, final String message) {
        Log.i(getTag(tag), "" + message);
    }

    public static void w(final String tag, final String message) {
        Log.w(getTag(tag), "" + message);
    }

    public static void e(final String tag, final String message) {
        Log.e(getTag(tag), "" + message);
    }

    public static void e(final String tag, final String message, final Throwable throwable) {
        Log.e(getTag(tag), "" + message, throwable);
    }

    public static String getStackTraceString(final Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    private static String getTag(final String tag) {
        return Strings.tagged("[AUTHFW][CMN]", tag);
    }

    /**
     * Dumps bytes as hex, 16 per row, under a header row of column indices 00 to 0F. It logs
     * through v(), so output needs both DEBUG and LOG_VERBOSE, not only the DEBUG checked here.
     */
    public static void showByteArray(final String TAG, final String description, final byte[] bytes) {
        if (!DEBUG)
            return;

        final int PRINTABLE_BYTES_IN_ROW = 16;
        int numOfBytesInThisRow = 0;

        if (bytes == null) {
            v(TAG, "=================== " + description + " is null.  ===================");
            v(TAG, "====================================================");
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (int position = 0; position < PRINTABLE_BYTES_IN_ROW; position++) {
            stringBuilder.append(String.format("|%02X|", position));
        }
        v(TAG, "=================== " + description + " ===================");
        v(TAG, description + " length = " + bytes.length);
        v(TAG, stringBuilder.toString());

        stringBuilder.delete(0, stringBuilder.length()); //empty it
        for (byte b : bytes) {
            // %02X on a byte gives two hex digits for negative values too, e.g. -1 prints FF.
            stringBuilder.append(String.format("[%02X]", b));
            // The pre-increment counts the byte just added, so with 20 bytes one row prints after
            // byte 16 and the remaining 4 print after the loop.
            if (++numOfBytesInThisRow % PRINTABLE_BYTES_IN_ROW == 0) {
                v(TAG, stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length()); //empty it
            }
        }

        if (stringBuilder.length() > 0) //for the rest
        {
            v(TAG, stringBuilder.toString());
        }
        v(TAG, "====================================================");
    }

}
