/*
 * Takes the requested enabled state for the navigation bar and returns a boolean result.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.platform;

public interface NavigationBar {
    boolean update(boolean enabled);
}
