/*
 * Static logging wrapper that prefixes every tag via getTag. Info and error always reach
 * android.util.Log, debug is gated by the false DEBUG flag, and verbose writes nothing.
 */
package com.samsung.android.authfw.flow;

import util.Strings;

public class Log {
    private static final boolean DEBUG = false;
    private static final boolean LOG_VERBOSE = false;

    public Log() {
        throw new AssertionError();
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(getTag(tag), "" + msg);
        }
    }

    public static void i(String tag, String msg) {
        // Concatenation turns a null message into the text null rather than passing null on.
        android.util.Log.i(getTag(tag), "" + msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(getTag(tag), "" + msg);
    }

    private static String getTag(String tag) {
        return Strings.concat("[AUTHFW][FLOW]", tag);
    }
}
