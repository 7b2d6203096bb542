/*
 * Thin wrapper over android.util.Log that prefixes every tag with a fixed framework-client marker.
 * It turns a null message into the text "null" through string concatenation.
 */
package com.samsung.android.authfw.client;

import android.util.Log;

import m8.Strings;

public class CSLog {

    private static final boolean SHOW_VERBOSE = false;
    private static final boolean DEBUG;

    static {
        DEBUG = false;
    }

    public static void d(String tag, String msg) {
        // DEBUG is set to false in the static block, so d writes nothing.
        if (DEBUG) {
            Log.d(Strings.concat("[AUTHFW][FCLNT]", tag), "" + msg);
        }
    }

    public static void e(String tag, String msg) {
        // Error, info and warning output are not gated and are always written.
        Log.e(Strings.concat("[AUTHFW][FCLNT]", tag), "" + msg);
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void i(String tag, String msg) {
        Log.i(Strings.concat("[AUTHFW][FCLNT]", tag), "" + msg);
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
        Log.w(Strings.concat("[AUTHFW][FCLNT]", tag), "" + msg);
    }
}
