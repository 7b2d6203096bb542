package com.sec.android.fido.uaf.message.asm;

import java.util.HashMap;
import java.util.Map;

/**
 * Request types of an ASM request.
 */
public final class Request {
    public static final String GET_INFO = "GetInfo";
    public static final String REGISTER = "Register";
    public static final String AUTHENTICATE = "Authenticate";
    public static final String DEREGISTER = "Deregister";
    public static final String GET_REGISTRATIONS = "GetRegistrations";
    public static final String OPEN_SETTINGS = "OpenSettings";

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put(GET_INFO, "GET_INFO");
        VALUES.put(REGISTER, "REGISTER");
        VALUES.put(AUTHENTICATE, "AUTHENTICATE");
        VALUES.put(DEREGISTER, "DEREGISTER");
        VALUES.put(GET_REGISTRATIONS, "GET_REGISTRATIONS");
        VALUES.put(OPEN_SETTINGS, "OPEN_SETTINGS");
    }

    public static boolean contains(String value) {
        return VALUES.containsKey(value);
    }

    private Request() {
    }
}
