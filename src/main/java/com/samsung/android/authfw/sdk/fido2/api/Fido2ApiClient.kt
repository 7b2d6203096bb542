/*
 * Builds PendingIntents that launch the framework's FIDO2 activity for credential creation,
 * credential requests and a platform-authenticator availability check. Each public method does its
 * work inside CompletableFuture.supplyAsync. There it serialises the options to JSON, and a
 * private helper packs the op code, the JSON message and optionally a stage into an explicit
 * Intent. An empty JSON Optional produces an empty Optional result instead of an intent. The
 * caller's Activity is held for the client's lifetime and serves as the context for every
 * PendingIntent.
 */
package com.samsung.android.authfw.sdk.fido2.api

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent

import com.samsung.android.authfw.domain.common.shared.message.toJson
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions
import com.samsung.android.authfw.domain.fido2.shared.dictionary.intent.OpCode
import com.samsung.android.authfw.sdk.fido2.api.logging.Logger

import java.util.Optional
import java.util.concurrent.CompletableFuture

class Fido2ApiClient (
    private val activity: Activity
){
    /**
     * When option is empty, this returns empty without building anything, because map runs only on
     * a present value. Request code 0 and FLAG_UPDATE_CURRENT mean every call targets the same
     * PendingIntent for this component, so its extras replace those of any earlier one.
     * FLAG_IMMUTABLE keeps the sender from altering them.
     */
    private fun retrievePendingIntent (
        option: Optional<String>,
        activity: Activity,
        code: OpCode
    ): Optional<PendingIntent> {
        return option.map{

            val intent = Intent()
            intent.component = ComponentName(
                "com.samsung.android.authfw",
                "com.samsung.android.authfw.fido2.presentation.ui.Fido2Activity"
            )
            intent.putExtra("op_code", code.value)
            intent.putExtra("message", it)

            Logger.i("Fido2ApiClient","retrievePendingIntent OpCode is ${code.value} ")
            Logger.d("Fido2ApiClient","retrievePendingIntent option is $it")

            PendingIntent.getActivity(
                activity,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        }
    }

    /**
     * The availability check carries only the op code and no message. This variant is
     * FLAG_MUTABLE, so a fill-in Intent given at send time can add to it. Because it shares
     * component and request code with the other helpers, FLAG_UPDATE_CURRENT refreshes that same
     * PendingIntent.
     */
    private fun retrievePendingIntent (
        activity: Activity,
        code: OpCode,
    ): PendingIntent {

            val intent = Intent()
            intent.component = ComponentName(
                "com.samsung.android.authfw",
                "com.samsung.android.authfw.fido2.presentation.ui.Fido2Activity"
            )
            intent.putExtra("op_code", code.value)

            return PendingIntent.getActivity(
                activity,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
    }

    private fun retrievePendingIntentWithStage (
        option: Optional<String>,
        activity: Activity,
        code: OpCode,
        stage: Int,
    ): Optional<PendingIntent> {
        return option.map{

            val intent = Intent()
            intent.component = ComponentName(
                "com.samsung.android.authfw",
                "com.samsung.android.authfw.fido2.presentation.ui.Fido2Activity"
            )
            intent.putExtra("op_code", code.value)
            intent.putExtra("message", it)
            // op_stage is passed through unchanged. Only the log label tells stages apart, so any
            // value other than STAGE_PRE is logged as STAGE_POST.
            intent.putExtra("op_stage", stage)

            val stageString =
                when (stage) {
                    STAGE_PRE -> "STAGE_PRE"
                    else -> "STAGE_POST"
                }
            Logger.i("Fido2ApiClient","retrievePendingIntentWithStage OpCode is ${code.value}, stage is $stageString")
            Logger.d("Fido2ApiClient","retrievePendingIntentWithStage option is $it")

            PendingIntent.getActivity(
                activity,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        }
    }

    fun getRegisterPendingIntent(
        requestOptions: PublicKeyCredentialCreationOptions
    ): CompletableFuture<Optional<PendingIntent>> {
        // supplyAsync without an executor runs on the common ForkJoinPool, so serialisation and
        // PendingIntent creation happen off the caller's thread. The future completes with
        // Optional.empty when toJson yields no value.
        return CompletableFuture.supplyAsync{
            val option: Optional<String> = requestOptions.toJson()
            retrievePendingIntent(option, activity, OpCode.CreateCredential)
        }
    }

    fun getRegisterPendingIntentWithStage(
        requestOptions: PublicKeyCredentialCreationOptions,
        stage: Int
    ) : CompletableFuture<Optional<PendingIntent>> {
        return CompletableFuture.supplyAsync{
            val option = requestOptions.toJson()
            retrievePendingIntentWithStage(option, activity, OpCode.CreateCredential, stage)
        }
    }

    fun getSignPendingIntent(
        requestOptions: PublicKeyCredentialRequestOptions
    ): CompletableFuture<Optional<PendingIntent>> {
        return CompletableFuture.supplyAsync{
            val option = requestOptions.toJson()
            retrievePendingIntent(option, activity, OpCode.RequestCredential)
        }
    }

    fun getSignPendingIntentWithStage(
        requestOptions: PublicKeyCredentialRequestOptions,
        stage: Int,
    ) : CompletableFuture<Optional<PendingIntent>> {
        return CompletableFuture.supplyAsync{
            val option = requestOptions.toJson()
            retrievePendingIntentWithStage(option, activity, OpCode.RequestCredential, stage)
        }
    }

    fun isUserVerifyingPlatformAuthenticatorAvailable(): CompletableFuture<PendingIntent> {
        return CompletableFuture.supplyAsync {
            retrievePendingIntent(activity, OpCode.IsUserVerifyingPlatformAuthenticatorAvailable)
        }
    }

    companion object {

        /**
         * These are the values for the stage argument of the WithStage methods.
         */
        const val STAGE_PRE = 0
        const val STAGE_POST = 1

    }

}
