/*
 * Defines the contract that the FIDO2 presenters share: a view to report to, a one-argument
 * execute and a staged execute, and Lifecycle callbacks. The callbacks are default methods that
 * only log. They fire only after connectLifeCycle registers the presenter with a LifecycleOwner,
 * and implementations override onDestroy to release their use case.
 */
package com.samsung.android.authfw.fido2.presentation.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.presentation.view.ExecView

internal interface Presenter : LifecycleObserver {
    /**
     * The owner assigns this before calling execute, because implementations send every result
     * through it.
     */
    var view: ExecView

    companion object {
        private const val TAG = "Presenter"
    }

    fun connectLifeCycle(lifeCycleOwner: LifecycleOwner) {
        // Without this registration none of the annotated callbacks below fire, including the
        // onDestroy overrides that dispose use cases.
        lifeCycleOwner.lifecycle.addObserver(this)
    }

    fun execute(message: String?)
    fun execute(message: String?, stage: Int?)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Logger.d(TAG, "onCreate()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Logger.d(TAG, "onStart()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d(TAG, "onResume()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Logger.d(TAG, "onPause()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.d(TAG, "onStop()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.d(TAG, "onDestroy()")
    }
}
