package textutil;

/**
 * String helpers. Only the members this part calls; the owner (client) adds theirs.
 */
public final class Strings {
    private Strings() {
    }

    /** The two strings one after the other, with nothing between them. */
    public static String join(String first, String second) {
        return first + second;
    }
}
