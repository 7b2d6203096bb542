package com.samsung.android.authfw.fido2.ext.authenticator.operator

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.AbortException

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

class AuthenticatorCancelOperator {
    companion object {
        private const val TAG = "AuthenticatorCancelOperator"
    }

    /**
     * Only one emitter is kept, so a newer operation replaces it and cancelOperation() reaches
     * only that one.
     */
    private var cancelEmitter : SingleEmitter<*>? = null

    fun cancelOperation() {
        cancelEmitter?.let { emitter ->
            Logger.w(TAG, "Cancel current authenticator operation")
            val e = AbortException()
            // If the emitter is already done, the AbortException goes to RxJavaPlugins.onError.
            emitter.onError(e)
        }
    }

    fun <T : Any> createCancellableOperation(operation : Single<T>) : Single<T> {
        // Source that only ends when cancelOperation() fails it through the kept emitter
        val cancelSignal = Single.create<T> { emitter: SingleEmitter<T> ->
            cancelEmitter = emitter
        }
        // The cancel source and the operation race each other
        val raced = Single.amb(listOf(cancelSignal, operation))
        return raced.doFinally {
            // Once cleared, a later cancelOperation() does nothing.
            cancelEmitter = null
        }
    }
}
