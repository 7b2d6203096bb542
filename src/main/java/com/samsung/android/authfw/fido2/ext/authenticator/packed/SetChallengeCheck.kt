/*
 * Identity check: returns the set-challenge result unchanged and never throws.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

internal object SetChallengeCheck : (Boolean) -> Boolean {
    override fun invoke(it: Boolean) = it
}
