/*
 * Turns a JSON request-options message into a credential request, runs it through the
 * RequestCredential use case and reports the outcome to the ExecView as Intent extras. Both
 * execute overloads parse the message first and send an empty error Intent if parsing yields
 * nothing. The one-argument form runs the whole request, while the staged form splits it into a
 * pre-stage and a post-stage call. Successful assertions go out as JSON under the "message" extra,
 * and failures as an error response under "FIDO2_KEY_ERROR_EXTRA". The view must be set before any
 * execute call, and onDestroy disposes the use case.
 */
package com.samsung.android.authfw.fido2.presentation.presenter

import android.content.Intent

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.common.shared.message.fromJson
import com.samsung.android.authfw.domain.common.shared.message.toJson
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAssertionResponse
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorErrorResponse
import com.samsung.android.authfw.domain.fido2.shared.dictionary.ErrorCode
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSourceClient
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.Fido2Exception
import com.samsung.android.authfw.fido2.domain.interactor.RequestCredential
import com.samsung.android.authfw.fido2.presentation.view.ExecView

import io.reactivex.rxjava3.observers.DisposableSingleObserver

/**
 * Holds the activity and use case for its whole life; each execute call builds a fresh Param from
 * that activity and the parsed options.
 */
class RequestCredentialPresenter(
    private val activity: FragmentActivity,
    private val useCase: RequestCredential
): Presenter {

    companion object {
        private const val TAG = "RequestCredentialPresenter"
    }

    /**
     * Must be assigned before execute or a callback uses it; reading it earlier throws
     * UninitializedPropertyAccessException, as with any lateinit property.
     */
    override lateinit var view: ExecView

    override fun execute(message: String?) {
        val authReqOpts = fromJson(message, PublicKeyCredentialRequestOptions::class.java)
        // Only an empty parse result takes this branch; a parsed object with missing fields still
        // goes on to the use case.
        if (authReqOpts.isPresent.not()) {
            Logger.e(TAG, "invalid message : $message")
            view.sendErrorResult(Intent())
            return
        }
        authReqOpts.ifPresent {
            // A null pkcs, or a credential id whose length is not 32, is only logged; the request
            // still reaches the use case unchanged.
            if (it.pkcs == null) {
                Logger.w(TAG, "pkcs is null")
            }
            val pkcs: PublicKeyCredentialSourceClient? = it.pkcs
            if (pkcs != null && pkcs.credentialId.size != 32) {
                Logger.w(TAG, "credId size is invalid: ${pkcs.credentialId.size}")
            }

            // The observer reads the view property when the callback fires, so the result goes to
            // whichever view is set at that moment.
            useCase.execute(RequestCredential.Param(activity, it), object : DisposableSingleObserver<AuthenticatorAssertionResponse>(){
                override fun onSuccess(assertionResp: AuthenticatorAssertionResponse) {
                    Logger.d(TAG, "onSuccess()")
                    view.sendResult(Intent().putExtra("message", assertionResp.toJson().get()))
                }
                override fun onError(error: Throwable) {
                    Logger.d(TAG, "onError(), message = ${error.message}")
                    // The error code comes from a Fido2Exception when the throwable is one; for
                    // example, an IllegalStateException with message "x" yields
                    // ErrorCode.UnknownError.value, "x" and a one-byte array.
                    view.sendResult(Intent().putExtra(
                            "FIDO2_KEY_ERROR_EXTRA",
                            AuthenticatorErrorResponse(
                                    (error as? Fido2Exception)?.errorCode ?: ErrorCode.UnknownError.value,
                                    error.message,
                                    byteArrayOf(0x00)).toJson().get()
                    ))
                }
            })
        }
    }

    override fun execute(message: String?, stage: Int?) {
        val authReqOpts = fromJson(message, PublicKeyCredentialRequestOptions::class.java)
        // Parsing and this empty-result check match the one-argument execute, so a bad message
        // never reaches the stage switch.
        if (authReqOpts.isPresent.not()) {
            Logger.e(TAG, "invalid message : $message")
            view.sendErrorResult(Intent())
            return
        }

        // Stage 0 runs the pre-stage, stage 1 the post-stage.
        when (stage) {
            // Any stage other than 0 or 1, including null, only logs an error, and the view
            // receives no result at all.
            0 -> authReqOpts.ifPresent {
                if (it.pkcs == null) {
                    Logger.w(TAG, "pkcs is null")
                }
                val pkcs: PublicKeyCredentialSourceClient? = it.pkcs
                if (pkcs != null && pkcs.credentialId.size != 32) {
                    Logger.w(TAG, "credId size is invalid: ${pkcs.credentialId.size}")
                }

                // The Boolean emitted by preExecute is not inspected: any success sends true, any
                // error sends false, and the error itself is only logged.
                useCase.preExecute(RequestCredential.Param(activity, it), object : DisposableSingleObserver<Boolean>(){
                    override fun onSuccess(result: Boolean) {
                        Logger.d(TAG, "onSuccess()")
                        view.sendResult(Intent()
                                .putExtra("FIDO2_KEY_RESULT_PRE_STAGE", true))
                    }
                    override fun onError(error: Throwable) {
                        Logger.d(TAG, "onError(), message = ${error.message}")
                        view.sendResult(Intent()
                                .putExtra("FIDO2_KEY_RESULT_PRE_STAGE", false))
                    }
                })
            }
            1 -> authReqOpts.ifPresent {
                if (it.pkcs == null) {
                    Logger.w(TAG, "pkcs is null")
                }
                val pkcs: PublicKeyCredentialSourceClient? = it.pkcs
                if (pkcs != null && pkcs.credentialId.size != 32) {
                    Logger.w(TAG, "credId size is invalid: ${pkcs.credentialId.size}")
                }

                // The post-stage delivers its assertion or error under the same extras as the
                // one-argument execute, so callers can read both paths alike.
                useCase.postExecute(RequestCredential.Param(activity, it), object : DisposableSingleObserver<AuthenticatorAssertionResponse>(){
                    override fun onSuccess(assertionResp: AuthenticatorAssertionResponse) {
                        Logger.d(TAG, "onSuccess()")
                        view.sendResult(Intent().putExtra("message", assertionResp.toJson().get()))
                    }
                    override fun onError(error: Throwable) {
                        Logger.d(TAG, "onError(), message = ${error.message}")
                        view.sendResult(Intent().putExtra(
                                "FIDO2_KEY_ERROR_EXTRA",
                                AuthenticatorErrorResponse(
                                        (error as? Fido2Exception)?.errorCode ?: ErrorCode.UnknownError.value,
                                        error.message,
                                        byteArrayOf(0x00)).toJson().get()
                        ))
                    }
                })
            }
            else -> Logger.e(TAG, "execute stage failed!")
        }
    }

    /**
     * Each annotated callback only forwards to the Presenter default, so lifecycle events reaching
     * this presenter add no behaviour of their own.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    /**
     * This is the only lifecycle callback with work of its own: after the Presenter default runs,
     * the use case is disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        useCase.dispose()
    }
}
