/*
 * Maps each fingerprint sensor type to a fixed int code returned by getType; getEntries returns
 * the constants as a list built once from values().
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum BioFingerprintType {
    /**
     * Here each code equals ordinal() + 1, but only getType reads the stored value.
     */
    SENSOR_TYPE_CAPACITANCE(1),
    SENSOR_TYPE_OPTICAL(2),
    SENSOR_TYPE_ULTRASONIC(3);
    
    private static final /* synthetic */ EnumEntries<BioFingerprintType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int type;

    BioFingerprintType(int type) {
        this.type = type;
    }

    public static EnumEntries<BioFingerprintType> getEntries() {
        return $ENTRIES;
    }

    public final int getType() {
        return this.type;
    }
}
