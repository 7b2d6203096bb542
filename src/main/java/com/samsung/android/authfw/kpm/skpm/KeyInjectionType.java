/*
 * Lists the key injection modes, each tied to a distinct single-bit byte code (1, 2 or 4) exposed
 * by getType. getEntries returns the cached constant list.
 */
package com.samsung.android.authfw.kpm.skpm;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum KeyInjectionType {
    FACTORY((byte) 1),
    OTA_CSR((byte) 2),
    OTA_WB((byte) 4);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final byte type;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private KeyInjectionType(byte type) {
        this.type = type;
    }

    public final byte getType() {
        return this.type;
    }
}
