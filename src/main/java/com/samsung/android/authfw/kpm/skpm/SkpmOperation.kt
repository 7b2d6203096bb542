/*
 * Provisions FIDO keys through a TrustZone trusted application (TA) and an SKPM service, and asks
 * the TA whether the operation is supported. The isSupported method sends a TLV query and treats
 * only the exact UTF-8 bytes "true" as a yes. The provision method first verifies a previously
 * injected key and runs the TA step. If the TA returns status 4, which the code raises as
 * IllegalArgumentException, it injects the key again and runs the TA step once more. The TA step
 * gives tzApp a command generator: its process opens an SKPM session and wraps the returned key
 * handle in a provisioning command, and its terminate releases that session.
 */
package com.samsung.android.authfw.kpm.skpm

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmResult
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmStatus
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.CommandGeneratorWithInitAndTerm
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.kpm.operation.KpmOperation
import com.samsung.android.authfw.kpm.skpm.tlv.TlvIsSupportedOperationCommand
import com.samsung.android.authfw.kpm.skpm.tlv.TlvIsSupportedOperationResponse
import com.samsung.android.authfw.kpm.skpm.tlv.TlvIsSupportedOperationType
import com.samsung.android.authfw.kpm.skpm.tlv.TlvKeyhandle
import com.samsung.android.authfw.kpm.skpm.tlv.TlvSkpmProvisioningCommand
import com.samsung.android.authfw.kpm.skpm.tlv.TlvSkpmProvisioningResponse
import kotlinx.coroutines.runBlocking
import java.nio.charset.StandardCharsets
import java.util.Arrays

class SkpmOperation(
    private val skpmService: SkpmService,
    private val tzApp: TrustZoneApplication
) : KpmOperation {

    /**
     * Returns true only when the TA answers with status 0 and an is-supported field equal to
     * "true". An empty command, empty output, nonzero status or any exception gives false.
     */
    override suspend fun isSupported(): Boolean {
        return try {
            val command = TlvIsSupportedOperationCommand.newBuilder(
                TlvIsSupportedOperationType.newBuilder(1)
                    .build()
            )
                .build()
                .encode()

            // error() throws IllegalStateException, so each guard in this block ends in the catch
            // below.
            if (command.isEmpty()) {
                error("getting command failed")
            }

            val tzOutput = tzApp.execute(command)
            if (tzOutput.isEmpty()) {
                error("execs failed")
            }

            // Processing response
            val response = TlvIsSupportedOperationResponse(tzOutput)
            // A nonzero status such as 3 throws with that value in the message, which the catch
            // logs.
            if (response.tlvStatusCode.statusCode.toInt() != 0) {
                error("process failed : ${response.tlvStatusCode.statusCode}")
            }

            val isSupported = response.tlvIsSupported.isSupported
            if (isSupported.isEmpty()) {
                error("TlvIsSupported failed")
            }

            // Bytes are compared exactly, so "TRUE" or "true " would give false.
            return Arrays.equals(
                response.tlvIsSupported.isSupported,
                "true".toByteArray(StandardCharsets.UTF_8)
            )
        } catch (e: Exception) {
            // Catch all Exceptions from SKPMTA
            Logger.e(TAG, "isSupported: ${e.message}")
            false
        }
    }

    /**
     * An IllegalArgumentException from the first attempt starts exactly one retry with fresh
     * injection. An IllegalStateException from either attempt becomes Failure(UNKNOWN). A
     * non-SUCCESS status from the service is returned as it is.
     */
    override suspend fun provision(info: FidoKeyInfo): KpmResult {
        Logger.d(
            TAG,
            "KeyName: ${info.keyName} + keyType: ${info.algorithm.name}"
        )
        return try {
            provisionUsingInjectedKey(info)
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, "Cert is expired")
            // Fall back to injecting the key again
            try {
                // This second attempt is not retried again. A further status 4 leads to the inner
                // IllegalArgumentException branch.
                provisionWithInjectKey(info)
            } catch (e: IllegalArgumentException) {
                Logger.e(TAG, "Skpm Provision fail after re-injection: ${e.message}")
                KpmResult.Failure(KpmStatus.UNKNOWN)
            } catch (e: IllegalStateException) {
                Logger.e(TAG, "Skpm Provision fail: ${e.message}")
                KpmResult.Failure(KpmStatus.UNKNOWN)
            }
        } catch (e: IllegalStateException) {
            Logger.e(TAG, "Skpm Provision fail: ${e.message}")
            KpmResult.Failure(KpmStatus.UNKNOWN)
        }
    }

    /**
     * The TA is run only if injectKeyVerification reports SUCCESS. Any other status is returned as
     * Failure without a TA call.
     */
    private suspend fun provisionUsingInjectedKey(info: FidoKeyInfo): KpmResult {
        val keyName = info.keyName
        // KeyType.from must give a non-null result for the algorithm, or !! throws before any
        // service call.
        val keyType = KeyType.from(info.algorithm)!!.type

        val status = skpmService.injectKeyVerification(keyName, keyType)
        if (status != KpmStatus.SUCCESS) {
            return KpmResult.Failure(status)
        }

        return KpmResult.Success(runTaOperation(info))
    }

    private suspend fun provisionWithInjectKey(info: FidoKeyInfo): KpmResult {
        val keyName = info.keyName
        val keyType = KeyType.from(info.algorithm)!!.type

        // Unlike the first attempt, this injects the key anew rather than only verifying it.
        val status = skpmService.keyInjection(keyName, keyType)
        if (status != KpmStatus.SUCCESS) {
            return KpmResult.Failure(status)
        }

        return KpmResult.Success(runTaOperation(info))
    }

    /**
     * Runs the generator from createTaCommander and parses the provisioning response into a
     * wrapped key and a certificate. Empty output, an empty certificate or an empty wrapped key
     * throws IllegalStateException.
     */
    private suspend fun runTaOperation(info: FidoKeyInfo): ProvisionedKey {
        val keyName = info.keyName
        val keyType = KeyType.from(info.algorithm)!!.type
        return tzApp.execute(createTaCommander(keyName, keyType)).let {
            when (it.isEmpty()) {
                true -> {
                    error("execs failed")
                }
                false -> {
                    val output = TlvSkpmProvisioningResponse(it)
                    // Status 4 is checked before the general nonzero check. Otherwise it would
                    // become IllegalStateException and provision would not retry.
                    if (output.tlvStatusCode.statusCode.toInt() == 4) {
                        throw IllegalArgumentException("cert is expired")
                    }
                    if (output.tlvStatusCode.statusCode.toInt() != 0) {
                        error("process failed : ${output.tlvStatusCode.statusCode}")
                    }
                    val cert = output.tlvCertificate.certificate
                    if (cert.isEmpty()) {
                        error("result cert error")
                    }
                    val wrappedKey = output.tlvWrappedKeyhandle.wrappedKey
                    if (wrappedKey.isEmpty()) {
                        error("result wk failed")
                    }
                    val wk_output = output.tlvWrappedKeyhandle.wrappedKey
                    val cert_output = output.tlvCertificate.certificate
                    ProvisionedKey(wk_output, cert_output)
                }
            }
        }
    }

    /**
     * getRequest returns an empty array; process builds the real command from a new SKPM session.
     * The session opened in process is released in terminate.
     */
    private fun createTaCommander(
        keyName: String,
        keyType: Byte
    ): CommandGeneratorWithInitAndTerm {
        return object : CommandGeneratorWithInitAndTerm {
            override fun initialize(): Boolean =
                true

            override fun getRequest(): ByteArray =
                byteArrayOf()

            /**
             * runBlocking lets this non-suspending interface call the suspending releaseSession,
             * blocking the calling thread until it returns.
             */
            override fun terminate(): Boolean {
                return runBlocking {
                    Logger.d(TAG, "terminate")
                    skpmService.releaseSession()
                }
            }

            override fun process(request: ByteArray): ByteArray {
                val result = try {
                    Logger.d(TAG, "process")
                    // create session
                    val session = runBlocking {
                        skpmService.createSession(keyName, keyType)
                    }
                    // A failed session is turned into an exception so the catch below logs it and
                    // returns an empty array.
                    if (session.isFailure) {
                        error("create session fail")
                    }
                    // The failure case was handled above, so getOrThrow here only unwraps the key
                    // handle bytes.
                    val response: ByteArray = session.getOrThrow()

                    // provision request (command for TA)
                    TlvSkpmProvisioningCommand.newBuilder(
                        TlvKeyhandle.newBuilder(response)
                            .build()
                    )
                        .build()
                        .encode()
                        .also { if (it.isEmpty()) error("getting command failed") }
                } catch (e: Exception) {
                    // Failures are logged, and an empty array goes back to the caller instead of
                    // an exception.
                    Logger.e(TAG, "cmd with init and term Process fail: ${e.message}")
                    byteArrayOf()
                }
                return result
            }
        }
    }

    companion object {
        private const val TAG = "SkpmOperation"
    }
}
