package strings;

/**
 * Message helpers. Only the members that their callers use.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    /** The message, then the code. */
    public static String prefixed(int code, String message) {
        return message + code;
    }
}
