/*
 * Supplies FIDO keys by reading a stored key handle from one of two repositories, chosen by the
 * key info's version: V1 uses the ASM repository and any other version uses the KPM repository.
 * Only when the stored handle fails test() does it ask SkpmOperation to provision a new key. On
 * success it writes the handle and certificate back under the same full name. checkKeyExist
 * streams the test() result for each stored value, and provisionFidoKey wraps provisionKey in a
 * Kotlin Result.
 */
package com.samsung.android.authfw.kpm

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmResult
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.kpm.repository.AsmKeyHandleRepository
import com.samsung.android.authfw.kpm.repository.KeyHandleRepository
import com.samsung.android.authfw.kpm.skpm.SkpmOperation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SamsungKeyProvisioningManager(
    private val kpmOperation: SkpmOperation,
    private val kpmRepository: KeyHandleRepository,
    private val asmKeyRepository: AsmKeyHandleRepository
) : KeyProvisioningManager {
    companion object {
        private const val TAG = "SamsungKeyProvisioningManager"
    }

    // Public Interfaces
    override suspend fun checkKeyExist(fidoKeyInfo: FidoKeyInfo): Flow<Boolean> {
        // Each handle the repository emits is mapped to its test() result, so collectors see
        // updates whenever the stored handle changes.
        return when (fidoKeyInfo.version) {
            FidoKeyInfo.Version.V1 -> {
                asmKeyRepository.readKeyHandle(fidoKeyInfo.keyFullName).map {
                    it.test()
                }
            }
            FidoKeyInfo.Version.V2 -> {
                kpmRepository.readKeyHandle(fidoKeyInfo.keyFullName).map {
                    it.test()
                }
            }
        }
    }

    override suspend fun provisionFidoKey(fidoKeyInfo: FidoKeyInfo): Result<ProvisionedKey> {
        return when (val result = provisionKey(fidoKeyInfo)) {
            is KpmResult.Success -> Result.success(result.provisionedKey)
            is KpmResult.Failure -> {
                // The failure is wrapped in the Result, not thrown, and the KPM status is kept
                // only inside the message text.
                Result.failure(
                    UnknownError("KPM Error: ${result.status}")
                )
            }
        }
    }

    override suspend fun provisionKey(fidoKeyInfo: FidoKeyInfo): KpmResult {
        // Any version other than V1 falls to the KPM repository, matching the V2 branch in
        // checkKeyExist.
        val repository = when (fidoKeyInfo.version) {
            FidoKeyInfo.Version.V1 -> asmKeyRepository
            else -> kpmRepository
        }

        // first() suspends until the repository emits once and then stops collecting. It throws
        // NoSuchElementException if the flow completes without emitting.
        val keyHandle = repository.readKeyHandle(
            fidoKeyInfo.keyFullName
        ).first()

        // A stored handle that passes test() is returned as the result without contacting the
        // provisioning service.
        if (keyHandle.test()) {
            return KpmResult.Success(keyHandle)
        }

        // If the key isn't exist, provision it.
        val result = kpmOperation.provision(fidoKeyInfo)
        when (result) {
            is KpmResult.Success -> {
                // Storing under the same keyFullName means the next call takes the early return
                // above. A failure stores nothing, so the next call tries provisioning again.
                repository.writeKeyHandle(
                    fidoKeyInfo.keyFullName,
                    result.provisionedKey.keyHandle,
                    result.provisionedKey.certificate
                )
            }
            is KpmResult.Failure -> {
                Logger.w(TAG, "KPM Issue Failed: ${result.status}")
            }
        }

        return result
    }
}
