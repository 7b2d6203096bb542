/*
 * Implements Biometric with the AndroidX BiometricPrompt. authenticate builds a fixed PromptInfo,
 * then waits until the returned Single is subscribed before it creates and shows a prompt. The
 * prompt runs on the main thread, and its callback emits the response or an error into that
 * Single. isUserVerifyingPlatformAuthenticatorAvailable asks the platform BiometricManager whether
 * biometric authentication is possible.
 */
package com.samsung.android.authfw.fido2.biometric.prompt

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricPrompt as AndroidBiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.biometric.Biometric
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource

class BiometricPrompt(private val context: Context) : Biometric {

    companion object {
        private const val TAG = "BiometricPrompt"
    }

    /**
     * Bridges the prompt's callbacks to the Single. An error ends it with IllegalStateException. A
     * success emits the CryptoObject's signature, which is null when no crypto object was used. A
     * single failed attempt emits nothing, so the prompt stays open for another try.
     */
    private fun createAuthenticationCallback(emitter: SingleEmitter<Biometric.Resp>) : AndroidBiometricPrompt.AuthenticationCallback {
        return object : AndroidBiometricPrompt.AuthenticationCallback() {
            private val TAG = "AuthenticationCallback"

            @SuppressLint("RestrictedApi")
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Logger.d(TAG, "onAuthenticationError : ${errString}($errorCode)")
                emitter.onError(IllegalStateException("onAuthenticationError"))
            }

            override fun onAuthenticationFailed() {
                Logger.d(TAG, "onAuthenticationFailed")
            }

            override fun onAuthenticationSucceeded(result: AndroidBiometricPrompt.AuthenticationResult) {
                Logger.d(TAG, "onAuthenticationSucceeded")

                emitter.onSuccess(Biometric.Resp(result.cryptoObject?.signature))
            }
        }
    }

    /**
     * Each subscription builds a new prompt bound to the activity, and its callbacks are delivered
     * on the main executor.
     */
    private fun createBiometricPrompt(activity: FragmentActivity, emitter: SingleEmitter<Biometric.Resp>) : AndroidBiometricPrompt {
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = createAuthenticationCallback(emitter)
        return AndroidBiometricPrompt(activity, executor, callback)
    }

    override fun authenticate(param: Biometric.Param) : Single<Biometric.Resp> {
        val activity = param.activity
        val signature = param.signature

        Logger.d(TAG, "authenticate")
        // The builder checks the settings: a non-empty title, and a negative button since device
        // credential is not allowed.
        val promptInfo = AndroidBiometricPrompt.PromptInfo.Builder()
            .setTitle("FIDO2 Biometric Authenticator")
            .setSubtitle("Authenticate it using your biometric credential")
            .setNegativeButtonText("Cancel")
            .build()
        // Single.just(1) only acts as a trigger: flatMap calls the mapper at subscription time. As
        // a result, no prompt is shown when authenticate returns, and every subscription shows a
        // fresh prompt.
        val primary = Single.just(1)
        val mapper: (Int) -> SingleSource<Biometric.Resp> = {
            val emitter = SingleOnSubscribe { emitter: SingleEmitter<Biometric.Resp> ->
                Logger.d(TAG, "Single.create")

                val biometricPrompt = createBiometricPrompt(activity, emitter)
                // With a signature, the prompt authenticates through a CryptoObject, so a success
                // returns that Signature authorized by the user. Without one, it is a plain
                // biometric check.
                if (signature != null) {
                    val crypto = AndroidBiometricPrompt.CryptoObject(signature)

                    // Device credential can't be combined with a crypto object
                    if (promptInfo.isDeviceCredentialAllowed) {
                        // An exception thrown inside the SingleOnSubscribe reaches the subscriber
                        // as an onError of the created Single.
                        throw IllegalArgumentException("Device credential not supported with crypto")
                    }

                    biometricPrompt.authenticate(promptInfo, crypto)
                } else {
                    biometricPrompt.authenticate(promptInfo)
                }
            }
            val single: Single<Biometric.Resp> = Single.create(emitter)
            // The prompt is shown from the main thread.
            single.subscribeOn(AndroidSchedulers.mainThread())
        }
        return primary.flatMap(mapper)
    }

    override fun isUserVerifyingPlatformAuthenticatorAvailable() : Boolean {
        Logger.d(TAG, " isUserVerifyingPlatformAuthenticatorAvailable in. ")
        // canAuthenticate is called with no arguments. A missing service yields null, which fails
        // the comparison below and returns false.
        val result = context.getSystemService(BiometricManager::class.java)?.canAuthenticate()
        return if (result == BiometricManager.BIOMETRIC_SUCCESS) {
            true
        } else {
            Logger.e(TAG, "canAuthenticate result: $result")
            false
        }
    }

}
