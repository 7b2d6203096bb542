package helper;

/**
 * The argument check of the pass messages' validate().
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgument(String message, boolean condition) {
        check(message, condition);
    }

    public static void require(String message, boolean condition) {
        check(message, condition);
    }
}
