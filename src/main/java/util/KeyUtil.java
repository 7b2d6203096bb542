package util;

/**
 * Message helpers shared by the TLV decoders. Only the members this part calls; the owner (passnet) adds theirs.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static String tagMessage(int tag, String message) {
        return message + tag;
    }

    public static String mismatchMessage(String first, int decoded, int expected, String second) {
        return first + decoded + second + expected;
    }
}
