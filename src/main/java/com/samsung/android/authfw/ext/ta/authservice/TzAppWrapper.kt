/*
 * Runs trusted-app operations through TzApp and AuthManager, but only once the trusted app is
 * available. Every public call goes through installTaIfRequired, which runs the work only if that
 * check passes and otherwise returns a fallback: an empty array or false. Generator-based
 * execution holds TzApp's shared exec lock for its whole run. Under the lock it initializes the
 * auth service, then initializes the generator, builds the command and has the backend process it.
 * In its finally block it terminates the auth service, terminates the generator only if it was
 * initialized, and releases the lock.
 */
package com.samsung.android.authfw.ext.ta.authservice

import app.trusted.AuthManager
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.CommandGeneratorWithInitAndTerm
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.ext.ta.update.TrustedAppUpdater
import com.samsung.android.authfw.trustzone.TzApp

class TzAppWrapper(
    private val trustedAppUpdater: TrustedAppUpdater,
    private val tzApp: TzApp,
    private val authServiceAgent: AuthManager
) : AuthService {
    companion object {
        private const val TAG = "TzAppWrapper"
    }

    override suspend fun execute(command: ByteArray): ByteArray {
        Logger.d(TAG, "execute")
        return installTaIfRequired(
            { tzApp.execSecurely(command) },
            byteArrayOf()
        )
    }

    override suspend fun execute(command: CommandGeneratorWithInitAndTerm): ByteArray {
        Logger.d(TAG, "execute-CommandGeneratorWithInitAndTerm")
        return installTaIfRequired(
            { executeCommandGeneratorWithInitAndTerm(command) },
            byteArrayOf()
        )
    }

    private fun executeCommandGeneratorWithInitAndTerm(
        generatorWithInitAndTerm: CommandGeneratorWithInitAndTerm
    ): ByteArray {
        // Lets the finally block call terminate only on a generator whose initialize returned
        // true.
        var initialized = false
        var command = byteArrayOf()
        var result: ByteArray

        // The lock is taken before the try, so the finally's unlock only runs once the lock is
        // held.
        TzApp.getExecLock().lock()
        try {
            result = byteArrayOf()
            // Any exception here is logged and swallowed, leaving result empty, so callers see
            // failure only as an empty array.
            try {
                if (!tzApp.initAuthService(authServiceAgent)) {
                    throw IllegalStateException("initializing TA failed")
                }
                // A false return does not stop processing; it only means terminate is skipped
                // later.
                initialized = generatorWithInitAndTerm.initialize()

                command = generatorWithInitAndTerm.process(byteArrayOf())
                if (command.isEmpty()) error("getCommand() failed")

                val response = authServiceAgent.backend.process(command)
                if (response == null || response.isEmpty()) error("executing TA failed")
                result = response
            } catch (e: Exception) {
                Logger.e(TAG, "Execute failed: ${e.message}")
            }
        } finally {
            // Termination is attempted even when initAuthService failed or threw.
            if (!tzApp.tryTerminateAuthService(authServiceAgent)) {
                Logger.w(TAG, "terminating TA failed")
            }
            if (initialized && !generatorWithInitAndTerm.terminate()) {
                Logger.w(TAG, "terminating SKPM failed")
            }
            TzApp.getExecLock().unlock()
        }

        return result
    }

    private fun <T> installTaIfRequired(block: () -> T, defaultValue: T): T {
        // The checks short-circuit, so update() runs only when the app is not installed and
        // download is in use. If update() then returns false, defaultValue is returned and block
        // never runs.
        return if (tzApp.isTaInstalled || !tzApp.isTaDownloadUsing || trustedAppUpdater.update()) {
            block()
        } else {
            defaultValue
        }
    }

    override suspend fun getWrappedObj(hash: ByteArray): ByteArray {
        Logger.d(TAG, "getWrappedObj")
        return installTaIfRequired({ tzApp.getWrappedObject(hash) }, byteArrayOf())
    }

    override suspend fun setChallenge(hash: ByteArray): Boolean {
        Logger.d(TAG, "setChallenge")
        // False may mean either that verification failed or that the trusted app was unavailable.
        return installTaIfRequired({ authServiceAgent.backend.verifyData(hash) }, false)
    }
}
