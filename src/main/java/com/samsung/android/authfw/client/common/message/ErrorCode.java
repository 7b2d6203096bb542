/*
 * Defines short status codes for UAF client results and maps each one to its constant name as a
 * string, with null-tolerant lookups.
 */
package com.samsung.android.authfw.client.common.message;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
    public static final short NO_ERROR = 0x00;
    public static final short WAIT_USER_ACTION = 0x01;
    public static final short INSECURE_TRANSPORT = 0x02;
    public static final short USER_CANCELLED = 0x03;
    public static final short UNSUPPORTED_VERSION = 0x04;
    public static final short NO_SUITABLE_AUTHENTICATOR = 0x05;
    public static final short PROTOCOL_ERROR = 0x06;
    public static final short UNTRUSTED_FACET_ID = 0x07;
    public static final short USER_LOCKOUT = 0x10;
    /**
     * 0xff is 255, which fits in a short, so the constant needs no cast.
     */
    public static final short UNKNOWN = 0xff;
    /**
     * Filled once in the static block. A new code must get both a constant and a put there before
     * contains and stringValueOf recognize it.
     */
    private static Map<Short, String> sErrorCode;

    static {
        sErrorCode = new HashMap<Short, String>();
        sErrorCode.put(NO_ERROR, "NO_ERROR");
        sErrorCode.put(WAIT_USER_ACTION, "WAIT_USER_ACTION");
        sErrorCode.put(INSECURE_TRANSPORT, "INSECURE_TRANSPORT");
        sErrorCode.put(USER_CANCELLED, "USER_CANCELLED");
        sErrorCode.put(UNSUPPORTED_VERSION, "UNSUPPORTED_VERSION");
        sErrorCode.put(NO_SUITABLE_AUTHENTICATOR, "NO_SUITABLE_AUTHENTICATOR");
        sErrorCode.put(PROTOCOL_ERROR, "PROTOCOL_ERROR");
        sErrorCode.put(UNTRUSTED_FACET_ID, "UNTRUSTED_FACET_ID");
        sErrorCode.put(USER_LOCKOUT, "USER_LOCKOUT");
        sErrorCode.put(UNKNOWN, "UNKNOWN");
    }

    /**
     * Throws even when called through reflection, so the class only ever serves as a holder of
     * static members.
     */
    private ErrorCode() {
        throw new AssertionError();
    }

    public static boolean contains(Short s) {
        return (s != null) && sErrorCode.containsKey(s);
    }

    /**
     * Returns the name for a known code and an empty string for null or any unlisted value. For
     * example, (short) 0x10 gives "USER_LOCKOUT" and (short) 0x08 gives "".
     */
    public static String stringValueOf(Short s) {
        return (s != null && contains(s)) ? sErrorCode.get(s) : "";
    }
}
