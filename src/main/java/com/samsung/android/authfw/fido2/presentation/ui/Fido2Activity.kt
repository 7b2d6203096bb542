/*
 * Reads an operation code from the launching intent, gets a presenter for it from the injected
 * factory, and passes the intent's message, plus a stage when one is given, to that presenter. The
 * presenter reports back through sendResult or sendErrorResult, which set the activity result and
 * close the activity. The presenter's view and lifecycle must be set before execute is called, so
 * it can deliver those results.
 */
package com.samsung.android.authfw.fido2.presentation.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.intent.OpCode
import com.samsung.android.authfw.fido2.presentation.presenter.Presenter
import com.samsung.android.authfw.fido2.presentation.presenter.PresenterFactory
import com.samsung.android.authfw.fido2.presentation.view.ExecView

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class Fido2Activity : ExecView, Hilt_Fido2Activity() {

    companion object {
        private val TAG = Fido2Activity::class.simpleName!!
    }

    @Inject lateinit var presenterFactory: PresenterFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            Logger.e(TAG, "intent is null")
            finish()
            return
        }

        val opCode = intent.getStringExtra("op_code")

        // A missing or unrecognised op_code closes the activity without calling setResult, so the
        // caller gets Android's default RESULT_CANCELED with no data.
        if (opCode == null || !OpCode.contains(opCode)) {
            Logger.e(TAG, "intent is invalid : $opCode")
            finish()
            return
        }

        // The non-null assertion relies on the contains check above accepting only codes that
        // valueOf can map.
        val presenter: Presenter = presenterFactory.makePresenter(OpCode.valueOf(opCode)!!)
        presenter.apply {
            view = this@Fido2Activity
            connectLifeCycle(this@Fido2Activity)

            // -1 marks a missing stage. Any value of 0 or more, including 0, is passed on
            // explicitly, and negative values use the overload without a stage.
            val stage: Int = intent.getIntExtra("op_stage", -1)

            if (stage >= 0) {
                execute(
                    message = intent.getStringExtra("message"),
                    stage = stage,
                )
            } else {
                execute(
                    message = intent.getStringExtra("message")
                )
            }
        }

        // Logged once execute returns; the result may still be pending.
        Logger.i(TAG, "execute completes")
    }

    override fun sendResult(intent: Intent) {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Errors still return an intent, but with RESULT_CANCELED, so the caller must read its extras
     * to tell an error from a plain cancel.
     */
    override fun sendErrorResult(intent: Intent) {
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }
}
