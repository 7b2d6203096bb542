package util;

/**
 * String helpers shared by the log classes. Only the members this part reaches; the owner (passcore) adds theirs.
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
}
