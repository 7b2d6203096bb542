/*
 * Switches status-bar restrictions through the platform status bar manager service. It returns
 * false only when that service cannot be obtained, and true otherwise.
 */
package com.samsung.android.authfw.platform

import android.app.SemStatusBarManager
import android.content.Context

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.NavigationBar
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class SepNavigationBar(private val context: Context) : NavigationBar {
    private val TAG = "SepNavigationBar"
    override fun update(enabled: Boolean): Boolean {
        Logger.d(TAG, "updateNavigationBar : $enabled")
        val statusBarManager: SemStatusBarManager?
        statusBarManager = context.getSystemService(SemStatusBarManager::class.java)
        if(statusBarManager == null){
            Logger.e(TAG, "statusBarManager is null")
            return false
        }
        if (enabled) {
            // When enabled, a fixed set of disable flags is applied. When not enabled, 0 is
            // passed, so no flags are requested.
            statusBarManager.disable(18874368)
        } else {
            statusBarManager.disable(0)
        }
        return true
    }
}
