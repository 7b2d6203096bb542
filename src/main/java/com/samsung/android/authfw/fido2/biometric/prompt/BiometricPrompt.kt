package com.samsung.android.authfw.fido2.biometric.prompt

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Bundle
import android.text.TextUtils
import androidx.biometric.BiometricPrompt as AndroidBiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.biometric.Biometric
import java.security.Signature
import s6.n_2
import s6.o_2
import s6.q_2
import s6.r_2

class BiometricPrompt(private val context: Context) : Biometric {

    companion object {
        private const val TAG = "BiometricPrompt"
    }

    private fun createAuthenticationCallback(emitter: o_2) : AndroidBiometricPrompt.AuthenticationCallback {
        return object : AndroidBiometricPrompt.AuthenticationCallback() {
            private val TAG = "AuthenticationCallback"

            /**
             * Every error code ends the request with IllegalStateException. That includes the user
             * pressing the negative button. The code and message are only logged.
             */
            @SuppressLint("RestrictedApi")
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Logger.d(TAG, "onAuthenticationError : ${errString}($errorCode)")
                (emitter as e7.b_2).b(IllegalStateException("onAuthenticationError"))
            }

            /**
             * Nothing is emitted here, so a rejected attempt leaves the request open for another
             * try.
             */
            override fun onAuthenticationFailed() {
                Logger.d(TAG, "onAuthenticationFailed")
            }

            /**
             * The Resp carries a null signature when the result holds none.
             */
            override fun onAuthenticationSucceeded(result: AndroidBiometricPrompt.AuthenticationResult) {
                Logger.d(TAG, "onAuthenticationSucceeded")

                (emitter as e7.b_2).a(Biometric.Resp(result.a?.b as Signature?))
            }
        }
    }

    private fun createBiometricPrompt(activity: FragmentActivity, emitter: o_2) : AndroidBiometricPrompt {
        val executor = t.e_2.a(activity)
        val callback = createAuthenticationCallback(emitter)
        return AndroidBiometricPrompt(activity, executor, callback)
    }

    override fun authenticate(param: Biometric.Param) : n_2 {
        val activity = param.activity
        val signature = param.signature

        Logger.d(TAG, "authenticate")
        // These key strings must match the ones read back in the checks below and from
        // promptInfo.a.
        var bundle = Bundle()
        bundle.putCharSequence("title", "FIDO2 Biometric Authenticator")
        bundle.putCharSequence("subtitle", "Authenticate it using your biometric credential")
        bundle.putCharSequence("negative_text", "Cancel")

        // Validate the prompt settings before building the prompt info
        val title = bundle.getCharSequence("title")
        val negative_text = bundle.getCharSequence("negative_text")
        // Neither flag is ever put in the bundle, so both read false. With title and negative text
        // set, every check passes.
        val mAllowDeviceCredential = bundle.getBoolean("allow_device_credential")
        val mHandlingDeviceCredentialResult = bundle.getBoolean("handling_device_credential_result")
        if (TextUtils.isEmpty(title)) {
            throw IllegalArgumentException("Title must be set and non-empty")
        } else if (TextUtils.isEmpty(negative_text) && !mAllowDeviceCredential) {
            throw IllegalArgumentException("Negative text must be set and non-empty")
        } else if (!TextUtils.isEmpty(negative_text) && mAllowDeviceCredential) {
            throw IllegalArgumentException("Can't have both negative button behavior and device credential enabled")
        } else if (mHandlingDeviceCredentialResult && !mAllowDeviceCredential) {
            throw IllegalArgumentException("Can't be handling device credential result without device credential enabled")
        }

        val promptInfo = AndroidBiometricPrompt.PromptInfo(bundle)
        val primary = n_2.c(1)
        // The Int argument is ignored.
        val mapper: (Int) -> r_2 = {
            val emitter = q_2 { emitter: o_2 ->
                Logger.d(TAG, "Single.create")

                // A new prompt is built for each emitter, so its callback reports to that emitter
                // only.
                val biometricPrompt = createBiometricPrompt(activity, emitter)
                if (signature != null) {
                    val crypto = a2.c_2(signature)

                    // Device credential can't be combined with a crypto object
                    if (promptInfo.a.getBoolean("allow_device_credential")) {
                        throw IllegalArgumentException("Device credential not supported with crypto")
                    }

                    biometricPrompt.authenticate(promptInfo, crypto)
                } else {
                    biometricPrompt.authenticate(promptInfo, null)
                }
            }
            val single: n_2 = e7.a_2(1, emitter)
            single.f(t6.b_2.a ?: throw NullPointerException("scheduler == null"))
        }
        return e7.e_2(primary, mapper, 0)
    }

    override fun isUserVerifyingPlatformAuthenticatorAvailable() : Boolean {
        Logger.d(TAG, " isUserVerifyingPlatformAuthenticatorAvailable in. ")
        // Anything other than BIOMETRIC_SUCCESS, such as no enrolled biometric, gives false.
        val result = context.getSystemService(BiometricManager::class.java).canAuthenticate()
        return if (result == BiometricManager.BIOMETRIC_SUCCESS) {
            true
        } else {
            Logger.e(TAG, "canAuthenticate result: $result")
            false
        }
    }

}
