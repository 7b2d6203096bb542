package com.samsung.android.authfw.fido2.ext.authenticator.operator

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.AbortException

import c7.d_2

import e7.a_2
import e7.b_2

import s6.n_2
import s6.o_2

class AuthenticatorCancelOperator {
    companion object {
        private const val TAG = "AuthenticatorCancelOperator"
    }

    /**
     * Only one emitter is kept, so a newer operation replaces it and cancelOperation() reaches
     * only that one.
     */
    private var cancelEmitter : o_2<*>? = null

    fun cancelOperation() {
        cancelEmitter?.let { emitter ->
            Logger.w(TAG, "Cancel current authenticator operation")
            val e = AbortException()
            // If b(e) returns false, the same AbortException is passed to z4.b_2.Q.
            if (!(emitter as b_2<*>).b(e)) {
                z4.b_2.Q(e)
            }
        }
    }

    fun createCancellableOperation(operation : n_2<*>) : n_2<*> {
        // Source that only ends when cancelOperation() fails it through the kept emitter
        val cancelSignal = a_2(1) { emitter: o_2<*> ->
            cancelEmitter = emitter
        }
        // The cancel source and the operation race each other
        val raced = a_2(0, listOf(cancelSignal, operation))
        return d_2(raced, 3) {
            // Once cleared, a later cancelOperation() does nothing.
            cancelEmitter = null
        }
    }
}
