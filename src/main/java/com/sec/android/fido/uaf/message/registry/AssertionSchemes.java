package com.sec.android.fido.uaf.message.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Assertion schemes of the UAF specification.
 */
public final class AssertionSchemes {
    public static final String UAFV1TLV = "UAFV1TLV";

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put(UAFV1TLV, "UAFV1TLV");
    }

    public static boolean contains(String value) {
        return VALUES.containsKey(value);
    }

    private AssertionSchemes() {
    }
}
