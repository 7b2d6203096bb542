package textutil;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /** The two strings one after the other, with nothing between them. */
    public static String join(String first, String second) {
        return first + second;
    }

    /** The builder's text with the items and the closing character appended. */
    public static String appendLast(StringBuilder sb, Object items, char last) {
        return sb.append(items).append(last).toString();
    }
}
