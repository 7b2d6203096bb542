package com.sec.android.fido.uaf.message.registry;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transaction confirmation display types of the FIDO registry (a bit field).
 */
public final class TcDisplay {
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x0001;
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE = 0x0002;
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_TEE = 0x0004;
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE = 0x0008;
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_REMOTE = 0x0010;

    private static final Map<Integer, String> FIELDS = new LinkedHashMap<>();
    private static final int ALL;

    static {
        int all = 0;
        FIELDS.put(TRANSACTION_CONFIRMATION_DISPLAY_ANY, "TRANSACTION_CONFIRMATION_DISPLAY_ANY");
        all |= TRANSACTION_CONFIRMATION_DISPLAY_ANY;
        FIELDS.put(TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE, "TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE");
        all |= TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE;
        FIELDS.put(TRANSACTION_CONFIRMATION_DISPLAY_TEE, "TRANSACTION_CONFIRMATION_DISPLAY_TEE");
        all |= TRANSACTION_CONFIRMATION_DISPLAY_TEE;
        FIELDS.put(TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE, "TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE");
        all |= TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE;
        FIELDS.put(TRANSACTION_CONFIRMATION_DISPLAY_REMOTE, "TRANSACTION_CONFIRMATION_DISPLAY_REMOTE");
        all |= TRANSACTION_CONFIRMATION_DISPLAY_REMOTE;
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

    private TcDisplay() {
    }
}
