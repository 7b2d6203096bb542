package logging;

import android.util.Log;

/**
 * Log lines of the pass preference provider and its package receiver, under the caller's tag.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
