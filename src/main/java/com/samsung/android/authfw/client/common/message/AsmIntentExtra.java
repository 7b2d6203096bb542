/*
 * Set of accepted ASM intent extra keys, holding only "message"; contains reports membership, and
 * the throwing private constructor blocks instantiation.
 */
package com.samsung.android.authfw.client.common.message;

import java.util.HashSet;
import java.util.Set;

public final class AsmIntentExtra {
    private static Set<String> sAsmIntentExtra = new HashSet<>();

    public static final String MESSAGE = "message";

    static {
        sAsmIntentExtra.add(MESSAGE);
    }

    public static boolean contains(String extra) {
        return sAsmIntentExtra.contains(extra);
    }

    private AsmIntentExtra() {
        throw new AssertionError();
    }
}
