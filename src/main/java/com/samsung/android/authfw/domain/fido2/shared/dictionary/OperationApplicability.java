package com.samsung.android.authfw.domain.fido2.shared.dictionary;

import kotlin.enums.EnumEntries;

public enum OperationApplicability {
    Registration,
    Authentication;

    /**
     * Built once when the class loads, in declaration order: Registration, then Authentication.
     */
    private static final EnumEntries $ENTRIES = e5.a_2.A(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
