package text;

/**
 * String helpers. Only the members this part calls; the owner (passcore) adds theirs.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
