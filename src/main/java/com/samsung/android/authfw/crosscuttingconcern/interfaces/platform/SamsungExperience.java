/*
 * Exposes whether the platform layer is available, its version string, and accessors for its
 * navigation bar and system properties.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.platform;

public interface SamsungExperience {
    NavigationBar getNavigationBar();

    SystemProperties getSystemProperties();

    String getVersion();

    boolean isAvailable();
}
