package com.samsung.android.authfw.pass.common;

/**
 * Result codes of the pass service's operations: 0 is success, 255 an unknown failure.
 */
public final class ErrorCode {
    private ErrorCode() {
        throw new AssertionError();
    }

    /** The code as it is written in logs. */
    public static String stringValueOf(int errorCode) {
        return String.valueOf(errorCode);
    }
}
