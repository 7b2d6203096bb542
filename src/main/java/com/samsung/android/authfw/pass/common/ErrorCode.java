package com.samsung.android.authfw.pass.common;

/**
 * Result codes of the pass service's operations: 0 is success, 255 an unknown failure.
 */
public final class ErrorCode {
    private ErrorCode() {
        throw new AssertionError();
    }

    /** A result code is one byte: 0 for success up to 255. */
    public static boolean contains(int errorCode) {
        return 0 <= errorCode && errorCode <= 255;
    }

    /** The code as it is written in logs. */
    public static String stringValueOf(int errorCode) {
        return String.valueOf(errorCode);
    }
}
