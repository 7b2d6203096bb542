/*
 * Passes a true flag through unchanged and throws ConstraintException with "Can't use
 * authenticator" when it is false.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.ConstraintException

internal object CanUseAuthenticatorCheck : (Boolean) -> Boolean {
    override fun invoke(ok: Boolean) = ok.takeIf { ok }
        ?: throw ConstraintException("Can't use authenticator")
}
