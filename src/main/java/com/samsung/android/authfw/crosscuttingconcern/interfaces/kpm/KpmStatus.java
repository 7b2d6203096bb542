/*
 * Lists provisioning outcomes with numeric codes returned by getCode; UNKNOWN is -1 and SUCCESS 0,
 * and the two errors sit at 1000 and 2000, so among these codes only the errors are positive.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KpmStatus {
    UNKNOWN(-1),
    SUCCESS(0),
    KPM_NETWORK_ERROR(1000),
    TA_ACCESS_DENIED(2000);
    
    private static final /* synthetic */ EnumEntries<KpmStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;

    KpmStatus(int code) {
        this.code = code;
    }

    public static EnumEntries<KpmStatus> getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }
}
