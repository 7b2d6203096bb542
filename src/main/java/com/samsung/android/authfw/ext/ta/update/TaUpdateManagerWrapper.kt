/*
 * Adapts a TaUpdateManager that may be null to TrustedAppUpdater: update passes false and
 * updateInBackground passes true to the manager's update, and each method returns the manager's
 * result.
 */
package com.samsung.android.authfw.ext.ta.update

import com.samsung.android.authfw.common.appupdate.TaUpdateManager
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

/**
 * A utility class to update trusted application.
 */
class TaUpdateManagerWrapper(private val taUpdateManager: TaUpdateManager?) : TrustedAppUpdater {

    companion object {
        private const val TAG = "TaUpdateManagerWrapper"
    }

    override fun update(): Boolean {
        return try {
            // checkNotNull throws IllegalStateException for a null manager. That exception, and
            // any Exception from update itself, is logged and turned into false, so neither method
            // throws.
            checkNotNull(taUpdateManager) { "Can not use TaUpdateManager" }.update(false)
        } catch (e: Exception) {
            Logger.e(TAG, "Fail to update trusted app")
            false
        }
    }

    override fun updateInBackground(): Boolean {
        return try {
            checkNotNull(taUpdateManager) { "Can not use TaUpdateManager" }.update(true)
        } catch (e: Exception) {
            Logger.e(TAG, "Fail to update trusted app")
            false
        }
    }

}
