package com.sec.android.fido.uaf.message.registry;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key protection types of the FIDO registry (a bit field).
 */
public final class KeyProtection {
    public static final int KEY_PROTECTION_SOFTWARE = 0x0001;
    public static final int KEY_PROTECTION_HARDWARE = 0x0002;
    public static final int KEY_PROTECTION_TEE = 0x0004;
    public static final int KEY_PROTECTION_SECURE_ELEMENT = 0x0008;
    public static final int KEY_PROTECTION_REMOTE_HANDLE = 0x0010;

    private static final Map<Integer, String> FIELDS = new LinkedHashMap<>();
    private static final int ALL;

    static {
        int all = 0;
        FIELDS.put(KEY_PROTECTION_SOFTWARE, "KEY_PROTECTION_SOFTWARE");
        all |= KEY_PROTECTION_SOFTWARE;
        FIELDS.put(KEY_PROTECTION_HARDWARE, "KEY_PROTECTION_HARDWARE");
        all |= KEY_PROTECTION_HARDWARE;
        FIELDS.put(KEY_PROTECTION_TEE, "KEY_PROTECTION_TEE");
        all |= KEY_PROTECTION_TEE;
        FIELDS.put(KEY_PROTECTION_SECURE_ELEMENT, "KEY_PROTECTION_SECURE_ELEMENT");
        all |= KEY_PROTECTION_SECURE_ELEMENT;
        FIELDS.put(KEY_PROTECTION_REMOTE_HANDLE, "KEY_PROTECTION_REMOTE_HANDLE");
        all |= KEY_PROTECTION_REMOTE_HANDLE;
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

    private KeyProtection() {
    }
}
