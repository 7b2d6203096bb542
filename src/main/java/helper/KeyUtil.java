package helper;

import com.samsung.android.authfw.pass.logger.PSLog;

/**
 * Log helpers of the pass service: a failure is logged as the given text followed by the
 * exception's message.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static void logFailure(Exception e, StringBuilder message, String tag) {
        PSLog.e(tag, message.append(e.getMessage()).toString());
    }

    public static void logException(Exception e, StringBuilder message, String tag) {
        logFailure(e, message, tag);
    }
}
