package com.samsung.android.authfw.pass.common;

/**
 * Operation codes of the pass service. The text of a code names it in logs and is the key under
 * which a request or result intent carries that code's value; 255 keys the result.
 */
public final class OpCode {
    private OpCode() {
        throw new AssertionError();
    }

    public static String stringValueOf(int opCode) {
        return String.valueOf(opCode);
    }

    public static String hexStringValueOf(int opCode) {
        return "0x" + Integer.toHexString(opCode);
    }
}
