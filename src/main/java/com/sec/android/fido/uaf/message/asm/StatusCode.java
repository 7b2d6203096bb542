package com.sec.android.fido.uaf.message.asm;

import java.util.HashMap;
import java.util.Map;

/**
 * Status codes of an ASM response.
 */
public final class StatusCode {
    public static final int UAF_ASM_STATUS_OK = 0x00;
    public static final int UAF_ASM_STATUS_ERROR = 0x01;
    public static final int UAF_ASM_STATUS_ACCESS_DENIED = 0x02;
    public static final int UAF_ASM_STATUS_USER_CANCELLED = 0x03;
    public static final int UAF_ASM_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 0x04;
    public static final int UAF_ASM_STATUS_KEY_DISAPPEARED_PERMANENTLY = 0x09;
    public static final int UAF_ASM_STATUS_AUTHENTICATOR_DISCONNECTED = 0x0B;
    public static final int UAF_ASM_STATUS_USER_NOT_RESPONSIVE = 0x0E;
    public static final int UAF_ASM_STATUS_INSUFFICIENT_AUTHENTICATOR_RESOURCES = 0x0F;
    public static final int UAF_ASM_STATUS_USER_LOCKOUT = 0x10;
    public static final int UAF_ASM_STATUS_USER_NOT_ENROLLED = 0x11;
    public static final int UAF_ASM_STATUS_SYSTEM_INTERRUPTED = 0x12;

    private static final Map<Integer, String> VALUES = new HashMap<>();

    static {
        VALUES.put(UAF_ASM_STATUS_OK, "UAF_ASM_STATUS_OK");
        VALUES.put(UAF_ASM_STATUS_ERROR, "UAF_ASM_STATUS_ERROR");
        VALUES.put(UAF_ASM_STATUS_ACCESS_DENIED, "UAF_ASM_STATUS_ACCESS_DENIED");
        VALUES.put(UAF_ASM_STATUS_USER_CANCELLED, "UAF_ASM_STATUS_USER_CANCELLED");
        VALUES.put(UAF_ASM_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT, "UAF_ASM_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT");
        VALUES.put(UAF_ASM_STATUS_KEY_DISAPPEARED_PERMANENTLY, "UAF_ASM_STATUS_KEY_DISAPPEARED_PERMANENTLY");
        VALUES.put(UAF_ASM_STATUS_AUTHENTICATOR_DISCONNECTED, "UAF_ASM_STATUS_AUTHENTICATOR_DISCONNECTED");
        VALUES.put(UAF_ASM_STATUS_USER_NOT_RESPONSIVE, "UAF_ASM_STATUS_USER_NOT_RESPONSIVE");
        VALUES.put(UAF_ASM_STATUS_INSUFFICIENT_AUTHENTICATOR_RESOURCES, "UAF_ASM_STATUS_INSUFFICIENT_AUTHENTICATOR_RESOURCES");
        VALUES.put(UAF_ASM_STATUS_USER_LOCKOUT, "UAF_ASM_STATUS_USER_LOCKOUT");
        VALUES.put(UAF_ASM_STATUS_USER_NOT_ENROLLED, "UAF_ASM_STATUS_USER_NOT_ENROLLED");
        VALUES.put(UAF_ASM_STATUS_SYSTEM_INTERRUPTED, "UAF_ASM_STATUS_SYSTEM_INTERRUPTED");
    }

    public static boolean contains(int value) {
        return VALUES.containsKey(value);
    }

    /** The constant's name, or the value itself when it is none of them. */
    public static String stringValueOf(int value) {
        String name = VALUES.get(value);
        return name != null ? name : String.valueOf(value);
    }

    private StatusCode() {
    }
}
