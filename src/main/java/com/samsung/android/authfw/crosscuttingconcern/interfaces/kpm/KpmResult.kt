/*
 * Outcome of provisioning: either a provisioned key or a failure status.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm

sealed class KpmResult {
    data class Success(val provisionedKey: ProvisionedKey) : KpmResult()
    data class Failure(val status: KpmStatus) : KpmResult()
}
