/*
 * Declares two update calls, a direct one and a background one, each returning a boolean.
 */
package com.samsung.android.authfw.ext.ta.update;

public interface TrustedAppUpdater {
    boolean update();

    boolean updateInBackground();
}
