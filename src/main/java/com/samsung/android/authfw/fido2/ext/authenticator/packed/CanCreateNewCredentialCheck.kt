/*
 * Guards credential creation: a false exclude flag passes through as false, while true throws
 * InvalidStateException, so callers never receive true.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.InvalidStateException

internal object CanCreateNewCredentialCheck : (Boolean) -> Boolean {
    override fun invoke(exclude: Boolean) = exclude.takeIf { !it }
        ?: throw InvalidStateException("Can't create new credential")
}
