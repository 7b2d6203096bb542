/*
 * Reads device facts: a device type string, a sales code and the user id.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.platform;

public interface SystemProperties {
    String getDeviceType();

    String getSalesCode();

    int getUserId();
}
