/*
 * Asks the IsUserVerifyingPlatformAuthenticatorAvailable use case whether a user-verifying
 * platform authenticator is available. It returns the answer to the ExecView as a boolean
 * "is_uvpaa" extra. The message argument is ignored, and only the context goes into the use case
 * parameters.
 */
package com.samsung.android.authfw.fido2.presentation.presenter

import android.content.Context
import android.content.Intent

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.domain.interactor.IsUserVerifyingPlatformAuthenticatorAvailable
import com.samsung.android.authfw.fido2.presentation.view.ExecView

import io.reactivex.rxjava3.observers.DisposableSingleObserver

internal class IsUserVerifyingPlatformAuthenticatorAvailablePresenter(private val context: Context, private val useCase: IsUserVerifyingPlatformAuthenticatorAvailable) : Presenter {
    override lateinit var view: ExecView

    companion object {
        private const val TAG = "UserVerityingPlatformAuthenAvailable"
    }

    override fun execute(message: String?) {

        this.useCase.execute(IsUserVerifyingPlatformAuthenticatorAvailable.Param(this.context), object : DisposableSingleObserver<Boolean>() {

            override fun onSuccess(isAvailable: Boolean) {
                Logger.d(this.TAG, "onSuccess()")
                view.sendResult(Intent().putExtra("is_uvpaa", isAvailable))
            }

            override fun onError(e: Throwable) {
                Logger.d(this.TAG, "onError()")
                e.printStackTrace()
                // A failure sends an empty error Intent rather than is_uvpaa=false, so the caller
                // can tell a failed check from a platform without such an authenticator.
                view.sendErrorResult(Intent())
            }

            // Shadows the companion TAG, so the observer's log lines use the bare "Observer" tag.
            private val TAG = "Observer"
        })
    }

    override fun execute(message: String?, stage: Int?) {
        TODO("Not yet implemented")
    }

    /**
     * Runs on ON_DESTROY once the presenter is registered, then disposes the use case that execute
     * started.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "trying to dispose")
        this.useCase.dispose()
    }

}
