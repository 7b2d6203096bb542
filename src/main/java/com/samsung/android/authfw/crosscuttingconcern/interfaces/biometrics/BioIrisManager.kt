/*
 * Defines the iris contract used by authentication: check hardware and enrollment, then
 * authenticate with request bytes, a cancellation signal and a callback. view defaults to null,
 * and a successful callback may still receive null FIDO data.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics

import android.app.Activity
import android.os.CancellationSignal
import android.view.View

interface BioIrisManager {
    interface AuthenticationCallback {
        fun onAuthenticationError(errorCode: Int, errString: CharSequence?)

        fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?)

        fun onAuthenticationSucceeded(fidoData: ByteArray?)

        fun onAuthenticationFailed()
    }

    fun hasEnrolledIris(): Boolean

    fun isHardwareDetected(): Boolean

    fun authenticate(
        activity: Activity, requestData: ByteArray, cancel: CancellationSignal,
        callback: AuthenticationCallback, view: View? = null
    )
}
