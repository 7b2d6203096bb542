/*
 * Static wrappers over android.util.Log that put a fixed component prefix in front of each
 * caller's tag. Error, warning and info messages always reach Log. Debug, verbose and byte-dump
 * output depend on compile-time false flags, so d, v and showByteArray emit nothing as written.
 */
package com.samsung.android.authfw.pass.logger;

import android.util.Log;

@SuppressWarnings("PMD.UndefineMagicConstantRule")
public class PSLog {
    private static final boolean SHOW_VERBOSE = false;
    private static final boolean DEBUG = false;

    private static final String TAG = "[AUTHFW][PASS]";

    public static void e(String tag, String msg) {
        // Adding an empty string turns a null msg into the text null instead of passing null to
        // Log.
        Log.e(tag(tag), "" + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), "" + msg);
    }

    /**
     * Unlike the other overloads, this one returns Log.e's result and passes msg to Log without
     * the empty-string concatenation.
     */
    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(TAG + tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag(tag), "" + msg, tr);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag(tag), "" + msg);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), "" + msg);
    }

    public static void v(String tag, String msg) {
        // Verbose output needs both flags to be true, so it is off whenever DEBUG is off.
        if (DEBUG && SHOW_VERBOSE) {
            Log.v(tag(tag), "" + msg);
        }
    }

    /**
     * Prints bytes as a hex grid: a header row of column indices 00 to 0F, then one line per 16
     * bytes; for example, 20 bytes print one full row of 16 and a final row of 4.
     */
    public static void showByteArray(String tag, String header, byte[] bytes) {
        if (!DEBUG) {
            return;
        }
        if (bytes == null) {
            v(tag, "=================== " + header + " is null.  ===================");
            v(tag, "====================================================");
            return;
        }

        StringBuilder builder = new StringBuilder();
        int idx;
        for (idx = 0; idx < 16; ++idx) {
            builder.append(String.format("|%02X|", idx));
        }
        v(tag, "=================== " + header + " ===================");
        v(tag, header + " length = " + bytes.length);
        v(tag, builder.toString());
        builder.delete(0, builder.length());

        int count = 0;
        for (byte b : bytes) {
            builder.append(String.format("[%02X]", b));
            count++;
            if (count % 16 == 0) {
                v(tag, builder.toString());
                builder.delete(0, builder.length());
            }
        }
        if (builder.length() > 0) v(tag, builder.toString());
        v(tag, "====================================================");
    }

    private static String tag(String tag) {
        return TAG + tag;
    }
}
