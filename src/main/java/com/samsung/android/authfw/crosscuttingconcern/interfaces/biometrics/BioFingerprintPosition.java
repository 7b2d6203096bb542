/*
 * Maps each fingerprint sensor position to a fixed int code returned by getPosition.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum BioFingerprintPosition {
    SENSOR_POSITION_HOME_KEY(1),
    SENSOR_POSITION_IN_DISPLAY(2),
    SENSOR_POSITION_POWER_KEY(4),
    /**
     * REAR has code 3 but is declared last, so ordinal() and getPosition() differ here and cannot
     * stand in for each other.
     */
    SENSOR_POSITION_REAR(3);
    
    private static final /* synthetic */ EnumEntries<BioFingerprintPosition> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int position;

    BioFingerprintPosition(int position) {
        this.position = position;
    }

    public static EnumEntries<BioFingerprintPosition> getEntries() {
        return $ENTRIES;
    }

    public final int getPosition() {
        return this.position;
    }
}
