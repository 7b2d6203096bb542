// Stand-in for the vendor analytics SDK's debug log (outside code, not on this machine): writes to
// the device log.
package debug;

import android.util.Log;

public class IoUtils {
    private static final String TAG = "SamsungAnalytics";

    public static void logCall(String call) {
        Log.d(TAG, call);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Class<?> where, Exception e) {
        Log.w(TAG, where.getSimpleName(), e);
    }
}
