// Stand-in for the program's restorer of hidden string constants: those constants stay hidden in
// this build (no decoder is written), so nothing is restored and every caller gets null.
package com.samsung.android.authfw.common.utils;

public final class SecurityUtil {
    private SecurityUtil() {
    }

    public static String restoreString(String hidden) {
        return null;
    }
}
