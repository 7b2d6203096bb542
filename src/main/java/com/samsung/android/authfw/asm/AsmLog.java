/*
 * Wraps android.util.Log so each entry from this module carries a common tag prefix. Error, info
 * and warn always log, while debug logs only with DEBUG on and verbose only with LOG_VERBOSE on.
 * show and showByteArray print a hex dump of a byte array through the verbose level.
 */
package com.samsung.android.authfw.asm;

import android.util.Log;

import text.Strings;

public class AsmLog {
    public static final boolean DEBUG = false;
    private static final boolean LOG_VERBOSE = false;

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    // Prefixes every tag with the FASM marker
    private static String appendPrefix(String tag) {
        return Strings.prefixed("[AUTHFW][FASM]", tag);
    }

    public static void d(String tag, String log) {
        if (DEBUG) {
            // Concatenating with "" turns a null log into the text "null" instead of passing null
            // to Log; the other levels do the same.
            Log.d(appendPrefix(tag), "" + log);
        }
    }

    public static void e(String tag, String log) {
        Log.e(appendPrefix(tag), "" + log);
    }

    public static void i(String tag, String log) {
        Log.i(appendPrefix(tag), "" + log);
    }

    public static void showByteArray(String tag, String msg, final byte [] raw) {
        show(tag, msg, raw);
    }

    public static void show (final String tag, final String msg, final byte [] raw){
        // The dump is built only with DEBUG on, and each line still goes through v, so output also
        // needs LOG_VERBOSE.
        boolean disableLogs = !DEBUG;
        if (disableLogs)
            return;
        if (raw == null) {
            v(tag, "=================== " + msg + " is null.  ===================");
            v(tag, "====================================================");
            return;
        }

        StringBuilder headerNum = new StringBuilder();
        // The header row labels the 16 columns as |00| through |0F|.
        for (int i = 0; i < 0x10; i++) {
            headerNum.append(String.format("|%02X|", i));
        }

        v(tag, "=================== " + msg + " ===================");
        v(tag, msg + " length = " + raw.length);
        v(tag, headerNum.toString());

        headerNum.delete(0, headerNum.length());
        // counter is reset to -1 so the increment brings it back to 0 at each new row; 20 bytes
        // give one full row of 16, and the remaining 4 are flushed below.
        for (int i = 0, counter = 0; i < raw.length; i++, counter++) {
            headerNum.append(String.format("[%02X]", raw[i]));
            if ((counter + 1) % 16 == 0) {
                v(tag, headerNum.toString());
                headerNum.delete(0, headerNum.length());
                counter = -1;
            }
        }
        if (headerNum.length() > 0) {
            v(tag, headerNum.toString());
        }

        v(tag, "====================================================");
    }

    public static void v(String tag, String log) {
        if (LOG_VERBOSE) {
            Log.v(appendPrefix(tag), "" + log);
        }
    }

    public static void w(String tag, String log) {
        Log.w(appendPrefix(tag), "" + log);
    }
}
