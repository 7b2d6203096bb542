package common;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /** The parts joined with no separator. */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
