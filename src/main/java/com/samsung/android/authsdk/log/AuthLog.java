/*
 * Thin wrapper over android.util.Log that prefixes every tag with "AUTHSDK_"; logWarning and
 * logError write to the log, while logVerbose and logInfo have empty bodies and output nothing.
 */
package com.samsung.android.authsdk.log;

import android.util.Log;

public class AuthLog {

    public static void logVerbose(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
        Log.w("AUTHSDK_" + tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e("AUTHSDK_" + tag, message);
    }

    public static String stackTraceToString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

}
