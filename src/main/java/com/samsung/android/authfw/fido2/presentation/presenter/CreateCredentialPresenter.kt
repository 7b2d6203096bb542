/*
 * Parses a JSON message into credential creation options, runs the CreateCredential use case with
 * them and the activity, and reports the outcome to the ExecView as an Intent. The one-argument
 * execute runs the whole flow in one call. The staged execute instead runs preExecute for stage 0
 * and postExecute for stage 1. Both paths parse the message first, and an empty result ends the
 * call with an empty error Intent before the use case is reached. onDestroy, reached through the
 * lifecycle hooks of Presenter, disposes the use case.
 */
package com.samsung.android.authfw.fido2.presentation.presenter

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.common.shared.message.fromJson
import com.samsung.android.authfw.domain.common.shared.message.toJson
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttestationResponse
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorErrorResponse
import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.Fido2Exception
import com.samsung.android.authfw.fido2.domain.interactor.CreateCredential
import com.samsung.android.authfw.fido2.presentation.view.ExecView

import io.reactivex.rxjava3.observers.DisposableSingleObserver

internal class CreateCredentialPresenter(private val activity: FragmentActivity, private val useCase: CreateCredential) : Presenter {
    /**
     * Must be assigned before either execute runs, because reading a lateinit property earlier
     * throws UninitializedPropertyAccessException; the observers also read it later, when the
     * Single delivers its result.
     */
    override lateinit var view: ExecView

    companion object {
        private const val TAG = "CreateCredentialPresenter"
    }

    override fun execute(message: String?) {
        Logger.d(TAG, "execute")

        // An empty result means no options could be built, so the use case is never invoked for
        // this message.
        val param = fromJson(message, PublicKeyCredentialCreationOptions::class.java)
        if (!param.isPresent) {
            Logger.e(TAG, "invalid message : $message")
            this.view.sendErrorResult(Intent())
            return
        }

        // The empty case has already returned above, so this block always runs here.
        param.ifPresent { options ->
            this.useCase.execute(CreateCredential.Param(this.activity, options), object : DisposableSingleObserver<AuthenticatorAttestationResponse>() {

                override fun onSuccess(response: AuthenticatorAttestationResponse) {
                    Logger.d(this.TAG, "onSuccess()")
                    view.sendResult(Intent().putExtra("message", response.toJson().get()))
                }

                override fun onError(e: Throwable) {
                    Logger.d(this.TAG, "onError(), message = ${e.message}")
                    // Any throwable that is not a Fido2Exception is reported with UnknownError's
                    // value; an IllegalStateException, for example, keeps its own message but gets
                    // the unknown code.
                    val errorCode = (e as? Fido2Exception)?.errorCode ?: ErrorCode.UnknownError.value
                    // Failures still go through sendResult, not sendErrorResult, so the caller
                    // tells them apart from success by the "FIDO2_KEY_ERROR_EXTRA" extra rather
                    // than by "message".
                    view.sendResult(Intent().putExtra("FIDO2_KEY_ERROR_EXTRA", AuthenticatorErrorResponse(errorCode, e.message, byteArrayOf(0)).toJson().get()))
                }

                // This TAG shadows the companion TAG inside the anonymous observer, so its log
                // lines read "CreateCredentialPresenter.Observer".
                private val TAG = CreateCredentialPresenter.TAG + ".Observer"
            })
        }
    }

    /**
     * Each call parses the message again and builds a fresh Param, so this presenter carries no
     * state from stage 0 into stage 1.
     */
    override fun execute(message: String?, stage: Int?) {

        val param = fromJson(message, PublicKeyCredentialCreationOptions::class.java)
        if (!param.isPresent) {
            Logger.e(TAG, "invalid message : $message")
            this.view.sendErrorResult(Intent())
            return
        }

        // Stage 0 maps to preExecute and stage 1 to postExecute; a null stage or any other number
        // falls to the else branch.
        when (stage) {
            0 -> {
                param.ifPresent { options ->
                    this.useCase.preExecute(CreateCredential.Param(this.activity, options), object : DisposableSingleObserver<Boolean>() {
                        override fun onSuccess(isSuccess: Boolean) {
                            Logger.d(this.TAG, "onSuccess()")
                            // Stage 0 reports only whether the Single succeeded, without reading
                            // isSuccess: true here, false in onError, and no error code is
                            // forwarded.
                            view.sendResult(Intent().putExtra("FIDO2_KEY_RESULT_PRE_STAGE", true))
                        }

                        override fun onError(e: Throwable) {
                            Logger.d(this.TAG, "onError(), message = ${e.message}")
                            view.sendResult(Intent().putExtra("FIDO2_KEY_RESULT_PRE_STAGE", false))
                        }

                        private val TAG = CreateCredentialPresenter.TAG + ".Observer"
                    })
                }
            }
            1 -> {
                param.ifPresent { options ->
                    this.useCase.postExecute(CreateCredential.Param(this.activity, options), object : DisposableSingleObserver<AuthenticatorAttestationResponse>() {
                        override fun onSuccess(response: AuthenticatorAttestationResponse) {
                            Logger.d(this.TAG, "onSuccess()")
                            view.sendResult(Intent().putExtra("message", response.toJson().get()))
                        }

                        override fun onError(e: Throwable) {
                            Logger.d(this.TAG, "onError(), message = ${e.message}")
                            // Uses the same error mapping as the one-argument execute, so both
                            // paths produce the same error Intent shape.
                            val errorCode = (e as? Fido2Exception)?.errorCode ?: ErrorCode.UnknownError.value
                            view.sendResult(Intent().putExtra("FIDO2_KEY_ERROR_EXTRA", AuthenticatorErrorResponse(errorCode, e.message, byteArrayOf(0)).toJson().get()))
                        }

                        private val TAG = CreateCredentialPresenter.TAG + ".Observer"
                    })
                }
            }
            else -> {
                Logger.e(TAG, "execute stage failed!")
                TODO("Not yet implemented")
            }
        }
    }

    /**
     * Runs on ON_DESTROY once connectLifeCycle has registered this presenter; the super call keeps
     * the interface's default log line before the use case is disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "trying to dispose")
        this.useCase.dispose()
    }
}
