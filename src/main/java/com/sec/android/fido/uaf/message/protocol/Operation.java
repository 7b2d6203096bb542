package com.sec.android.fido.uaf.message.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Operations of a UAF protocol message header.
 */
public final class Operation {
    public static final String REG = "Reg";
    public static final String AUTH = "Auth";
    public static final String DEREG = "Dereg";

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put(REG, "REG");
        VALUES.put(AUTH, "AUTH");
        VALUES.put(DEREG, "DEREG");
    }

    public static boolean contains(String value) {
        return VALUES.containsKey(value);
    }

    private Operation() {
    }
}
