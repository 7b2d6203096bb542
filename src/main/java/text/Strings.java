package text;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /** The text with the prefix before it (asm's log tags). */
    public static String prefixed(String prefix, String text) {
        return prefix + text;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The two strings one after the other, with nothing between them. */
    public static String join(String first, String second) {
        return first + second;
    }
}
