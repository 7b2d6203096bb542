package com.samsung.android.authfw.common.platform.sep;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * The SepSysProperties class supports API to get Device's serial number.
 *
 */

public class SepSysProperties {

    /**
     * Lint checks are suppressed here, so the phone-state permission is not checked at build time;
     * without it at runtime Build.getSerial throws SecurityException.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSerialNumber() {
        return Build.getSerial();
    }
}
