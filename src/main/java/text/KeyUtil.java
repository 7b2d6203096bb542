package text;

/**
 * Message and path helpers. Only the members that their callers use.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    /** A builder that holds the path, then the separator, for the caller to go on appending. */
    public static StringBuilder joinPath(String path, String separator) {
        return new StringBuilder(path).append(separator);
    }

    /** A builder that holds the key, then the separator, for the caller to go on appending. */
    public static StringBuilder startBuilder(String key, String separator) {
        return new StringBuilder(key).append(separator);
    }

    /** The message, then the number. */
    public static String concatNumber(int number, String message) {
        return message + number;
    }
}
