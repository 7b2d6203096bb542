package com.samsung.android.authfw.fido2.biometric

import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Single
import java.security.Signature

/**
 * Defines the interface of Biometric.
 */
interface Biometric {

    fun isUserVerifyingPlatformAuthenticatorAvailable(): Boolean

    /**
     * Param.signature may be null, and so may Resp.signature, so callers must check it before
     * using it.
     */
    fun authenticate(param: Param): Single<Resp>

    /**
     * The param of a Biometric authentication request.
     */
    data class Param(val activity: FragmentActivity, val signature: Signature?)

    /**
     * The response of a Biometric authentication request.
     */
    data class Resp(val signature: Signature?)

}
