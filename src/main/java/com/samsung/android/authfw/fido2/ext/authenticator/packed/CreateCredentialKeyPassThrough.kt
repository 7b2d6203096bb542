/*
 * Returns the provisioned key as given and ignores the skipUv flag, fitting a two-argument
 * function shape.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey

internal object CreateCredentialKeyPassThrough : (Boolean, ProvisionedKey) -> ProvisionedKey {
    override fun invoke(skipUv: Boolean, key: ProvisionedKey) = key
}
