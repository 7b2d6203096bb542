package common;

import auth.PassLog;

/**
 * Logs a failed call of the pass service: the message is the given text followed by the
 * exception's message.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static void logException(Exception exception, StringBuilder message) {
        message.append(exception.getMessage());
        PassLog.logError(message.toString());
    }
}
