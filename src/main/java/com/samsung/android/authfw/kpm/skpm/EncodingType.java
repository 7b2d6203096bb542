/*
 * Lists the encoding choices, each paired with a single-bit byte code (1, 2 or 4) read through
 * getType. $ENTRIES caches the constant list for getEntries.
 */
package com.samsung.android.authfw.kpm.skpm;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum EncodingType {
    BINARY((byte) 1),
    BASE64((byte) 2),
    HEX((byte) 4);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final byte type;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private EncodingType(byte type) {
        this.type = type;
    }

    public final byte getType() {
        return this.type;
    }
}
