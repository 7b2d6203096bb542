package helper;

import android.support.v4.media.session.Checks;

/**
 * The argument check of the pass messages' validate().
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void check(String message, boolean condition) {
        Checks.checkArgument(message, condition);
    }

    public static void checkArgument(String message, boolean condition) {
        check(message, condition);
    }

    public static void require(String message, boolean condition) {
        check(message, condition);
    }
}
