/*
 * Reports through a Single whether the injected Biometric says a user-verifying platform
 * authenticator is available; buildUseCaseObservable ignores its Param.
 */
package com.samsung.android.authfw.fido2.domain.interactor

import android.content.Context

import com.samsung.android.authfw.fido2.biometric.Biometric

import io.reactivex.rxjava3.core.Single

class IsUserVerifyingPlatformAuthenticatorAvailable constructor(private val biometric: Biometric)
    : UseCase<IsUserVerifyingPlatformAuthenticatorAvailable.Param, Boolean>() {
    data class Param constructor(val context: Context)

    override fun preBuildUseCaseObservable(param: Param): Single<Boolean> {
        TODO("Not yet implemented")
    }

    override fun postBuildUseCaseObservable(param: Param): Single<Boolean> {
        TODO("Not yet implemented")
    }

    /**
     * Single.just takes a value already computed, so the biometric check runs when this method is
     * called, not when the Single is subscribed to.
     */
    override fun buildUseCaseObservable(param : Param): Single<Boolean> = Single.just(biometric.isUserVerifyingPlatformAuthenticatorAvailable())
}
