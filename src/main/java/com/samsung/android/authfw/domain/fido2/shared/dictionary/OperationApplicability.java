/*
 * The two operations, registration and authentication; getEntries() returns an EnumEntries list
 * built once from values().
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary;

import kotlin.enums.EnumEntries;

public enum OperationApplicability {
    Registration,
    Authentication;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
