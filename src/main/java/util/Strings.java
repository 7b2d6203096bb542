package util;

/**
 * String helpers shared by the log classes.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * The log tag: the prefix, then the class's own tag with no separator.
     */
    public static String tagged(String prefix, String tag) {
        return prefix + tag;
    }

    /**
     * The message of a failure after the given prefix.
     */
    public static String appendMessage(Throwable e, StringBuilder prefix) {
        return prefix.append(e.getMessage()).toString();
    }

    /**
     * A folder path ending in the file separator, to which a file name is appended.
     */
    public static StringBuilder getPathName(String path) {
        StringBuilder sb = new StringBuilder(path);
        if (!path.endsWith(java.io.File.separator)) {
            sb.append(java.io.File.separator);
        }
        return sb;
    }
}
