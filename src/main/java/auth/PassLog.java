/*
 * Static helpers that write Android log messages under tags from buildTag. buildTag hands the
 * fixed "[PASS][SDK]" string and a caller-given name to Strings.concat. Each helper replaces a
 * null message with the text "null" before logging.
 */
package auth;

import android.os.Build;
import android.util.Log;

import m8.Strings;

public abstract class PassLog {
    static {
        "eng".equals(Build.TYPE);
    }

    /**
     * Always tags with the name RelayPassService, whatever the caller, and logs at error level.
     */
    public static void logError(String message) {
        String tag = buildTag("RelayPassService");
        if (message == null) {
            message = "null";
        }
        Log.e(tag, message);
    }

    public static String buildTag(String name) {
        return Strings.concat("[PASS][SDK]", name);
    }

    public static void logInfo(String name, String message) {
        String tag = buildTag(name);
        if (message == null) {
            message = "null";
        }
        Log.i(tag, message);
    }

    public static void logWarn(String name, String message) {
        String tag = buildTag(name);
        if (message == null) {
            message = "null";
        }
        Log.w(tag, message);
    }

    public static void logException(String name, String message, Exception exception) {
        String tag = buildTag(name);
        if (message == null) {
            message = "null";
        }
        // Passing the exception makes Log append its stack trace after the message.
        Log.w(tag, message, exception);
    }
}
