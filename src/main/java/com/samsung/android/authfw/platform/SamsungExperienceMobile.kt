/*
 * Reports the device platform version and hands out the injected system-properties and
 * navigation-bar helpers. getVersion calls isAvailable first and reads the build property only
 * when the platform feature is declared.
 */
package com.samsung.android.authfw.platform

import android.content.Context

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.NavigationBar
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SystemProperties
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class SamsungExperienceMobile(
    private val context: Context,
    private val systemProperties: SystemProperties,
    private val navigationBar: NavigationBar
): SamsungExperience {
    override fun getSystemProperties() = systemProperties

    override fun getNavigationBar() = navigationBar

    private val TAG = "SamsungExperienceMobile"
    private val DEFAULT_VERSION = "0.1"

    override fun getVersion(): String {
        return if (isAvailable()) {
            val sepPlatformInt = android.os.SystemProperties.getInt("ro.build.version.sep", 0)
            // The integer holds major*10000 + minor*100. For example, 130100 gives "13.1", because
            // 130100/10000 = 13 and 130100%10000/100 = 1. Integer division drops the last two
            // digits, and a missing property reads as 0, which yields "0.0".
            val sepVersion = "${(sepPlatformInt / 10000)}.${(sepPlatformInt % 10000 / 100)}"
            Logger.d(TAG, "getSepVersion:${sepVersion}")
            sepVersion
        } else {
            DEFAULT_VERSION
        }
    }
    override fun isAvailable(): Boolean {
        return context.packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile")
    }
}
