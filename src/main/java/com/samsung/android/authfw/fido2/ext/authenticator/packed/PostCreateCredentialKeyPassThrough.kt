/*
 * Hands the provisioned key back as given; the flags integer is ignored, so any flag value yields
 * the same key.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey

internal object PostCreateCredentialKeyPassThrough : (Int, ProvisionedKey) -> ProvisionedKey {
    override fun invoke(flags: Int, key: ProvisionedKey): ProvisionedKey {
        return key
    }
}
