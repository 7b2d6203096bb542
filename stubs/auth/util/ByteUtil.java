// Stand-in for the vendor analytics SDK's debug log (outside code, not on this machine): log lines under
// the SDK's tag, and the sender type that the SDK chose for the device's log agent (0: none chosen).
package auth.util;

import android.util.Log;

public final class ByteUtil {
    private static final String TAG = "SamsungAnalytics";

    public static int logLevel;

    private ByteUtil() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.d(TAG, "[" + tag + "] " + message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /** A non-user build throws instead; a user build only logs, quietly. */
    public static void logSilent(String message) {
        Log.v(TAG, message);
    }
}
