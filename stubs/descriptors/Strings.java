// Stand-in for the vendor analytics SDK's log delimiters (outside code, not on this machine): each depth
// of a log body has its own pair of control characters, one between entries and one between a key and
// its value (depth 1: the log body, depth 2: the setting and property lists, depth 3: a set's values).
package descriptors;

public final class Strings {
    private Strings() {
    }

    public static String separator(int depth) {
        return String.valueOf((char) (2 * depth));
    }

    public static String keyValueSeparator(int depth) {
        return String.valueOf((char) (2 * depth + 1));
    }
}
