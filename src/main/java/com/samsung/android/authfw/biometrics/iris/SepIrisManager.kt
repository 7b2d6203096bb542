/*
 * Adapts the platform iris manager to the app's BioIrisManager interface. authenticate wraps the
 * caller's callback in a platform callback that passes errors, help and failures through
 * unchanged. On success it turns a missing or empty token into null before handing it on. The
 * enrollment and hardware checks delegate directly to the platform manager.
 */
package com.samsung.android.authfw.biometrics.iris

import android.app.Activity
import android.content.Context
import android.os.CancellationSignal
import android.view.View
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIrisManager
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.bio.iris.SemIrisManager

class SepIrisManager(context: Context) : BioIrisManager {
    companion object {
        private const val TAG = "SepIrisManager"
    }

    private val semIrisManager: SemIrisManager = SemIrisManager.getInstance(context)

    override fun authenticate(
        activity: Activity, requestData: ByteArray, cancel: CancellationSignal,
        callback: BioIrisManager.AuthenticationCallback, view: View?
    ) {
        // Each authenticate call builds its own bridge object, so separate requests never share a
        // callback.
        val semIrisCallback = object : SemIrisManager.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                callback.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationFailed() {
                callback.onAuthenticationFailed()
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                callback.onAuthenticationHelp(helpCode, helpString)
            }

            override fun onAuthenticationSucceeded(result: SemIrisManager.AuthenticationResult?) {
                // Success always reaches the callback, even without usable data. A null result, a
                // null token or a zero-length token all become null, so callers must check
                // fidoData rather than rely on the success call alone.
                val token = if (result == null) {
                    Logger.w(TAG, "iris result null")
                    null
                } else if (result.token == null || result.token.isEmpty()) {
                    Logger.w(TAG, "face fido response data is null or 0")
                    null
                } else {
                    result.token
                }

                callback.onAuthenticationSucceeded(token)
            }
        }

        // The crypto object is built around null, and the request bytes go as the last
        // authenticate argument.
        val cryptoObject = SemIrisManager.CryptoObject(null)
        semIrisManager.authenticate(cryptoObject, cancel, semIrisCallback, null, view, requestData)
    }

    override fun hasEnrolledIris() = semIrisManager.hasEnrolledIris()

    override fun isHardwareDetected() = semIrisManager.isHardwareDetected
}
