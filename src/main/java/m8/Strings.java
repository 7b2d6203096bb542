package m8;

/**
 * String joining used by log tags and messages.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    // The value is appended through String.valueOf, so a null reads "null".
    public static String concatValue(String prefix, Object value) {
        return prefix + value;
    }
}
