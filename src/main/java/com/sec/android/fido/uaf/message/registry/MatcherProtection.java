package com.sec.android.fido.uaf.message.registry;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Matcher protection types of the FIDO registry (a bit field).
 */
public final class MatcherProtection {
    public static final int MATCHER_PROTECTION_SOFTWARE = 0x0001;
    public static final int MATCHER_PROTECTION_TEE = 0x0002;
    public static final int MATCHER_PROTECTION_ON_CHIP = 0x0004;

    private static final Map<Integer, String> FIELDS = new LinkedHashMap<>();
    private static final int ALL;

    static {
        int all = 0;
        FIELDS.put(MATCHER_PROTECTION_SOFTWARE, "MATCHER_PROTECTION_SOFTWARE");
        all |= MATCHER_PROTECTION_SOFTWARE;
        FIELDS.put(MATCHER_PROTECTION_TEE, "MATCHER_PROTECTION_TEE");
        all |= MATCHER_PROTECTION_TEE;
        FIELDS.put(MATCHER_PROTECTION_ON_CHIP, "MATCHER_PROTECTION_ON_CHIP");
        all |= MATCHER_PROTECTION_ON_CHIP;
        ALL = all;
    }

    /** True for a non-zero value made only of the bits above. */
    public static boolean contains(int value) {
        return value != 0 && (value & ~ALL) == 0;
    }

    /** The names of the bits set in the value, joined with '|'. */
    public static String stringValueOf(int value) {
        return BitFields.stringValueOf(FIELDS, value);
    }

    private MatcherProtection() {
    }
}
