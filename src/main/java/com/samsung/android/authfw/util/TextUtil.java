package com.samsung.android.authfw.util;

/**
 * Text checks of the pass service.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** True for null and for text of no characters. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
