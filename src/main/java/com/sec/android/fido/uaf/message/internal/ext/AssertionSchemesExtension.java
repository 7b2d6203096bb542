package com.sec.android.fido.uaf.message.internal.ext;

import java.util.HashMap;
import java.util.Map;

/**
 * Assertion schemes beyond the UAF specification that the ASM also returns.
 */
public final class AssertionSchemesExtension {
    public static final String UAFV1ALI = "UAFV1ALI";

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put(UAFV1ALI, "UAFV1ALI");
    }

    public static boolean contains(String value) {
        return VALUES.containsKey(value);
    }

    private AssertionSchemesExtension() {
    }
}
