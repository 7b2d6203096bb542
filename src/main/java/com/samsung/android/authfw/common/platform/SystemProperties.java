/*
 * Gives callers one entry point for device properties, each getter forwarding to a different
 * source: reflection for the chip name, a platform helper for the serial number, and
 * CommonContext's system properties for the sales code.
 */
package com.samsung.android.authfw.common.platform;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.platform.reflection.RefSysProperties;
import com.samsung.android.authfw.common.platform.sep.SepSysProperties;

/**
 * Wrapper class for system properties
 */
public class SystemProperties {
    /**
     * Never null; an empty string when the property cannot be read.
     */
    public static String getDeviceChipName() {
        return RefSysProperties.getChipName();
    }

    public static String getDeviceSerialNumber() {
        return SepSysProperties.getDeviceSerialNumber();
    }

    /**
     * Retrieve device sales code
     *
     * @return Device sales code
     */
    public static String getSalesCode() {
        return CommonContext.getSamsungExperience().getSystemProperties().getSalesCode();
    }
}
