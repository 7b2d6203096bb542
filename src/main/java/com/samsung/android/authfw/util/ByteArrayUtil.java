package com.samsung.android.authfw.util;

/**
 * Byte array checks of the pass service.
 */
public final class ByteArrayUtil {
    private ByteArrayUtil() {
    }

    /** True when the array holds at least one byte. */
    public static boolean isNotEmpty(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }
}
