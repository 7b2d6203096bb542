/*
 * Base checked exception for the toolkit. The code-and-text constructor builds the message "[" +
 * code + separator + text, using a separator built once in the static initializer, and it may flip
 * a shared static debug flag on each construction.
 */
package com.fendetra.exception;

/**
 * Creates exceptions for error codes.
 * 
 */
public class USToolkitException extends Exception {

    private static final long serialVersionUID = -3437866264068660526L;

    /**
     * Shared mutable static, flipped by the code-and-text constructor whenever
     * InitializeException.toggleFlag is set.
     */
    public static boolean debugFlag = false;

    private static final String separator;

    static {
        char[] chars = "".toCharArray();

        // XOR-decodes the separator with a repeating five-value key
        for (int index = 0, length = chars.length;
                index < length || index == 0; index++) {
            chars[index] = (char) (chars[index] ^
                    (char) ((index % 5) == 0 ? 77 : (index % 5) == 1 ? 99
                            : (index % 5) == 2 ? 85 : (index % 5) == 3 ? 60 : 7));
        }

        separator = new String(chars).intern();
    }

    public USToolkitException() {
        super();
    }

    /**
     * @param errcode
     *            error code
     * @param errtext
     *            error string
     */
    public USToolkitException(int errcode, String errtext) {
        // Example: code 5 with text "bad" yields "[5" + separator + "bad", with no closing bracket
        // appended.
        super(new StringBuffer(100).append("[").append(errcode).append(separator).append(errtext)
                .toString());
        debugFlag = InitializeException.toggleFlag ? !debugFlag : debugFlag;
    }

    /**
     * @param errtext
     *            error string
     */
    public USToolkitException(String errtext) {
        super(errtext);
    }
}
