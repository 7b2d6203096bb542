/*
 * Wraps a KeyProvisioningManager so callers can check whether a device key of a given type exists,
 * or start provisioning one. Both public calls first turn the DeviceKeyType into a FidoKeyInfo.
 * The existence check blocks until the first value arrives. Provisioning runs in a new coroutine
 * and reports its outcome as an integer status code through a callback.
 */
package com.samsung.android.authfw.pass.kpm

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmResult
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmStatus
import com.samsung.android.authfw.sdk.pass.dkp.DeviceKeyType

import java.util.function.Consumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class KeyManager(private val kpm: KeyProvisioningManager) {
    /**
     * Maps each supported key type to its FIDO key description. All use P-256; only PASSKEY uses
     * V2. Any other type throws NoWhenBranchMatchedException.
     */
    private fun createFidoKeyInfo(type: DeviceKeyType): FidoKeyInfo {
        return when (type) {
            DeviceKeyType.FIDO_FINGERPRINT -> FidoKeyInfo(FidoKeyInfo.Version.V1, FidoKeyInfo.UserVerifyType.Fingerprint, false, FidoKeyInfo.Algorithm.ECC_P256)
            DeviceKeyType.FIDO_FACEPRINT -> FidoKeyInfo(FidoKeyInfo.Version.V1, FidoKeyInfo.UserVerifyType.Face, false, FidoKeyInfo.Algorithm.ECC_P256)
            DeviceKeyType.FIDO_IRIS -> FidoKeyInfo(FidoKeyInfo.Version.V1, FidoKeyInfo.UserVerifyType.Iris, false, FidoKeyInfo.Algorithm.ECC_P256)
            DeviceKeyType.PASSKEY -> FidoKeyInfo(FidoKeyInfo.Version.V2, FidoKeyInfo.UserVerifyType.Fingerprint, false, FidoKeyInfo.Algorithm.ECC_P256)
            else -> throw NoWhenBranchMatchedException()
        }
    }
    fun checkDeviceKeyExist(keyType: DeviceKeyType): Boolean {
        // runBlocking holds the calling thread until the flow emits its first value, and first()
        // throws if the flow completes without emitting anything.
        return runBlocking {
            kpm.checkKeyExist(createFidoKeyInfo(keyType)).first()
        }
    }
    fun provisionDeviceKey(keyType: DeviceKeyType, result: Consumer<Int>): Job {
        // Each call builds a fresh scope on a one-thread view of the IO dispatcher. The returned
        // Job is the only handle for cancelling the work, and the consumer is invoked on that IO
        // thread rather than on the caller's thread.
        return CoroutineScope(Dispatchers.IO.limitedParallelism(1)).launch {
            when (val ret = kpm.provisionKey(createFidoKeyInfo(keyType))) {
                is KpmResult.Success -> {
                    // Success carries no status of its own here, so the SUCCESS code is reported.
                    // A Failure forwards the code from its own status.
                    result.accept(KpmStatus.SUCCESS.code)
                }
                is KpmResult.Failure -> result.accept(ret.status.code)
            }
        }
    }

}
