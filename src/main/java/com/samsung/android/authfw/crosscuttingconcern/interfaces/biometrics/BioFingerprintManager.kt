package com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics

import android.graphics.Rect
import android.os.CancellationSignal

interface BioFingerprintManager {

    interface Characteristics {
        val sensorType: Int
        val sensorPosition: Int

        /**
         * Returns sensor area in display.
         * @return Rect instance
         */
        val sensorAreaInDisplay: Rect

        /**
         * Returns the maximum number of fingerprints.
         * @return the maximum number of fingerprints
         */
        val maxFingerprintCount: Int
    }

    /**
     * Strings here are non-null, and success carries no data, unlike the iris callback.
     */
    interface AuthenticationCallback {
        /**
         * Called when an error has been encountered.
         */
        fun onAuthenticationError(errorCode: Int, errString: CharSequence)

        /**
         * Called when a recoverable error has been encountered during authentication
         */
        fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence)

        /**
         * Called when a fingerprint is recognized.
         */
        fun onAuthenticationSucceeded()

        /**
         * Called when a fingerprint is not recognized.
         */
        fun onAuthenticationFailed()
    }

    /**
     * Sensor type, position, on-screen area and capacity for the fingerprint hardware.
     */
    val characteristics: Characteristics

    fun hasEnrolledFingerprints(): Boolean

    /**
     * isBinning defaults to false, so callers that don't need it can omit it.
     */
    fun authenticate(signal: CancellationSignal, callback: AuthenticationCallback, isBinning: Boolean = false)
}
