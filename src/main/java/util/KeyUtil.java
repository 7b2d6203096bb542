package util;

/**
 * Message helpers shared by the TLV decoders. Only the members this part calls; the owner (passnet) adds theirs.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static String tagMessage(int tag, String message) {
        return message + tag;
    }

    public static String mismatchMessage(String first, int decoded, int expected, String second) {
        return first + decoded + second + expected;
    }

    /** Logs the three parts as one error line. */
    public static void logConcatenated(String first, String value, String last, String tag) {
        com.samsung.android.authfw.pass.logger.PSLog.e(tag, first + value + last);
    }

    public static void logMessage(String first, String value, String last, String tag) {
        logConcatenated(first, value, last, tag);
    }
}
