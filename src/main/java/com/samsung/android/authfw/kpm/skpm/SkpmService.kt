/*
 * Wraps a bound Android service behind suspending calls. Every public method first gets a binding
 * from bindServiceAndWait, which either reuses the companion's cached boundService or binds and
 * suspends until onServiceConnected fires. The binder is then cast to SkpmServiceProxy, and
 * integer results are mapped to a Result, Boolean or KpmStatus. Exceptions thrown in the try
 * blocks become failure values. The cache is shared by all instances, and BoundService.unbind
 * clears it, so the next call binds again.
 */
package com.samsung.android.authfw.kpm.skpm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmStatus
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt
import com.quavotix.android.agent.SkpmServiceProxy
import com.quavotix.android.agent.SkpmServiceStub
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SkpmService(val context: Context) {
    /**
     * The proxy writes Base64 text into dataBuffer and returns its length. Only the first dataLen
     * bytes are read as UTF-8 and decoded; for example, a length of 8 decodes bytes 0 to 7. A zero
     * or negative length throws through error, and the catch then unbinds and returns a failure.
     * On success the binding stays cached.
     */
    suspend fun createSession(CIDN: String, keySetInfo: Byte): Result<ByteArray> {
        Logger.d(TAG, "createSession")
        val boundService = bindServiceAndWait()
        return try {
            // Holds 5120 bytes, so longer output cannot fit.
            val dataBuffer = ByteArray(SKPM_MAX_DATA_SIZE)
            val dataLen = (SkpmServiceStub.asInterface(boundService.service) as SkpmServiceProxy).execute(
                keySetInfo,
                CIDN,
                dataBuffer,
                EncodingType.BASE64.type
            )

            if (dataLen <= 0) {
                error("createSession error. $dataLen")
            }

            val blobData = dataBuffer.copyOfRange(0, dataLen)
            Result.success(Base64Kt.decodeBase64(String(blobData, StandardCharsets.UTF_8)))
        } catch (e: Exception) {
            boundService.unbind()
            Result.failure(Exception("createSession fail unexpected exception. ${e.message}"))
        }
    }

    /**
     * True only when getStatus returns 0. Any other value, or an exception, logs and yields false.
     * The finally block unbinds on both paths.
     */
    suspend fun releaseSession(): Boolean {
        Logger.d(TAG, "releaseSession")
        val boundService = bindServiceAndWait()
        return try {
                val result = (SkpmServiceStub.asInterface(boundService.service) as SkpmServiceProxy)
                    .getStatus()

                if (result != 0) {
                    error("release s session fail. $result")
                }
            true
        } catch (e: Exception) {
            Logger.e(TAG, "unexpected exception. ${e.message}")
            false
        } finally {
            boundService.unbind()
        }
    }

    /**
     * Runs the private overload inside try so that its exceptions become UNKNOWN. The binding is
     * dropped in every case.
     */
    suspend fun keyInjection(CIDN: String, keySetInfo: Byte): KpmStatus {
        val boundService: BoundService = bindServiceAndWait()
        return try {
            with(SkpmServiceStub.asInterface(boundService.service) as SkpmServiceProxy) {
                keyInjection(CIDN, keySetInfo, this)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Skpm injection make exception : ${e.message}")
            KpmStatus.UNKNOWN
        } finally {
            boundService.unbind()
        }
    }

    suspend fun injectKeyVerification(CIDN: String, keySetInfo: Byte): KpmStatus {
        Logger.d(TAG, "injectKeyVerification")
        val boundService = bindServiceAndWait()
        return try {
            with(SkpmServiceStub.asInterface(boundService.service) as SkpmServiceProxy) {
                val verificationResult = this.query(
                    KeyInjectionType.OTA_WB.type,
                    keySetInfo,
                    CIDN
                )

                Logger.d(TAG, "SkpmServiceInjectedKeyVerification: $verificationResult")
                // A result of -21 or -20 triggers an injection on the same proxy, and that
                // injection's status is returned. A result of 0 means success. Any other code maps
                // to UNKNOWN.
                when (verificationResult) {
                    // Key not injected yet: inject it now
                    -21, -20 -> {
                        Logger.w(TAG, "s inj: $verificationResult")
                        keyInjection(CIDN, keySetInfo, this)
                    }

                    0 -> {
                        KpmStatus.SUCCESS
                    }

                    else -> {
                        Logger.w(TAG, "s veri error. $verificationResult")
                        KpmStatus.UNKNOWN
                    }
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, "Skpm injection make exception : ${e.message}")
            KpmStatus.UNKNOWN
        } finally {
            boundService.unbind()
        }
    }

    /**
     * Does not catch exceptions; both public callers wrap it. The initialize result 0 maps to
     * SUCCESS, -40 or -41 to KPM_NETWORK_ERROR, and anything else to UNKNOWN.
     */
    private fun keyInjection(CIDN: String, keySetInfo: Byte, service: SkpmServiceProxy): KpmStatus {
        Logger.i(TAG, "k inj")
        val rst = service.initialize(
            KeyInjectionType.OTA_WB.type,
            keySetInfo,
            CIDN,
            EncodingType.BASE64.type
        )

        Logger.i(TAG, "s inj result. $rst")
        return when(rst) {
            0 -> KpmStatus.SUCCESS
            -40, -41 -> KpmStatus.KPM_NETWORK_ERROR
            else -> KpmStatus.UNKNOWN
        }
    }

    /**
     * The coroutine stays suspended until the continuation is resumed. That happens either at once
     * with a cached binding or later from onServiceConnected.
     */
    private suspend fun bindServiceAndWait(): BoundService {
        return suspendCoroutine<BoundService> { continuation ->
            val skpmServiceConnection = object : ServiceConnection {
                // A continuation may be resumed only once, so a repeated onServiceConnected on the
                // same connection must not resume it again.
                private var resumed = false

                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    Logger.v(TAG, "SKPM onServiceConnected")
                    Logger.i(TAG, "Bind $name Service")
                    // Stored in the shared companion field before resuming, so calls made after
                    // this one reuse the same binding.
                    boundService = BoundService(context, name, service, this)
                    if (!resumed) {
                        resumed = true
                        continuation.resume(boundService!!)
                    }
                    // Registers a recipient that only logs. The cached boundService is left as is
                    // when the remote process dies.
                    service!!.linkToDeath(object : IBinder.DeathRecipient {

                        override fun binderDied() {
                            Logger.e(TAG, "SKPM service is died")
                        }
                    }, 0)
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    Logger.v(TAG, "SKPM onServiceDisconnected")
                }
            }

            // Reuse the cached binding if one is still alive
            boundService?.let {
                Logger.d(TAG, "use instance")
                continuation.resume(it)
            } ?: kotlin.run {

                // Setting the package makes the intent explicit, which the platform requires for
                // bindService.
                with(Intent(SKPM_SERVICE_NAME)) {
                    setPackage(SKPM_PACKAGE_NAME)
                    context.bindService(this, skpmServiceConnection, Context.BIND_AUTO_CREATE)
                }

            }
        }
    }

    /**
     * If nothing is cached, this binds first and then unbinds, so each call releases exactly one
     * binding.
     */
    suspend fun unbind() {
        bindServiceAndWait().unbind()
    }

    class BoundService(
        private val context: Context,
        private val name: ComponentName?,
        val service: IBinder?,
        private val conn: ServiceConnection
    ) {
        /**
         * Uses the same ServiceConnection passed to bindService, then nulls the shared cache so
         * the next call creates a fresh binding.
         */
        fun unbind() {
            Logger.i(TAG, "Unbind $name Service")
            context.unbindService(conn)
            boundService = null
        }
    }

    companion object {
        private const val TAG = "SkpmService"
        private const val SKPM_SERVICE_NAME = "com.quavotix.android.agent.SkpmService"
        private const val SKPM_PACKAGE_NAME = "com.quavotix.android.agent"
        private const val SKPM_MAX_DATA_SIZE = 1024 * 5
        /**
         * Null means no live binding. Because it sits in the companion, every SkpmService instance
         * shares it.
         */
        private var boundService: BoundService? = null
    }
}
