package com.samsung.android.authfw.fido2.domain.interactor

import android.content.Context

import com.samsung.android.authfw.fido2.biometric.Biometric

import s6.n_2

class IsUserVerifyingPlatformAuthenticatorAvailable constructor(private val biometric: Biometric)
    : UseCase<IsUserVerifyingPlatformAuthenticatorAvailable.Param, Boolean>() {
    data class Param constructor(val context: Context)

    override fun preBuildUseCaseObservable(param: Param): n_2<Boolean> {
        TODO("Not yet implemented")
    }

    override fun postBuildUseCaseObservable(param: Param): n_2<Boolean> {
        TODO("Not yet implemented")
    }

    /**
     * The biometric check runs once, when the observable is built, and not again on each
     * subscription.
     */
    override fun buildUseCaseObservable(param : Param): n_2<Boolean> = n_2.c(biometric.isUserVerifyingPlatformAuthenticatorAvailable())
}
