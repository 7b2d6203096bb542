/*
 * Singleton that reports the running device's Android API level from Build.VERSION.SDK_INT.
 */
package com.samsung.android.authfw.device;

import android.os.Build;

public final class DeviceBuildInfo {
    public static final DeviceBuildInfo INSTANCE = new DeviceBuildInfo();

    private DeviceBuildInfo() {
    }

    public final int getVersionSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
