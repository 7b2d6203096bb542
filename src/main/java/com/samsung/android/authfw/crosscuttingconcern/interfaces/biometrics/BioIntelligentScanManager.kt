package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics

import android.os.Bundle
import android.os.CancellationSignal
import android.view.View

/**
 * Authentication either shows a given View or takes optional Bundle parameters.
 */
interface BioIntelligentScanManager {

    interface AuthenticationCallback {
        /**
         * Called when an error has been encountered.
         * @param errorCode An integer identifying the error message
         * @param errString the error message
         */
        fun onAuthenticationError(errorCode: Int, errString: CharSequence?)

        /**
         * Called when a recoverable error has been encountered during authentication.
         * @param helpCode An integer identifying the help message
         * @param helpString the help message
         */
        fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?)

        /**
         * Called when the user is recognized.
         * @param fidoData the FIDO response data
         */
        fun onAuthenticationSucceeded(fidoData: ByteArray?)

        /**
         * Called when the user is not recognized.
         */
        fun onAuthenticationFailed()
    }

    fun authenticate(
        requestData: ByteArray, signal: CancellationSignal, callback: AuthenticationCallback,
        view: View
    )

    /**
     * params defaults to null; a call with no fourth argument resolves to this overload.
     */
    fun authenticate(
        requestData: ByteArray, signal: CancellationSignal, callback: AuthenticationCallback,
        params: Bundle? = null
    )
}
